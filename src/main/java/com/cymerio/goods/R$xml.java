/*
 * Holds one constant int identifier, file_paths, for callers to read.
 */
package com.cymerio.goods;

public final class R$xml {
    public static final int file_paths = 2131886082;
}
