/*
 * Stand-in for shuyu textutillib's RichEditBuilder (no registry serves the library): binds the
 * edit text; builder() finishes the set-up.
 */
package com.shuyu.textutillib;

public class RichEditBuilder {
  private RichEditText editText;

  public RichEditBuilder setEditText(RichEditText editText) {
    this.editText = editText;
    return this;
  }

  /** Topics are inserted as plain "#name#" text by the edit text itself: nothing more to wire. */
  public void builder() {
  }
}
