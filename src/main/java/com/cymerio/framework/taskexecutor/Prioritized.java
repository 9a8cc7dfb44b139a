/*
 * Lets an object report an integer priority through getPriority.
 */
package com.cymerio.framework.taskexecutor;

public interface Prioritized {
  int getPriority();
}
