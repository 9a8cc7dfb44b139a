/*
 * Stand-in for shuyu textutillib's RichEditText (no registry serves the library), with the members
 * the app calls: an EditText that inserts a topic as "#name#" at the cursor.
 */
package com.shuyu.textutillib;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatEditText;
import com.shuyu.textutillib.model.TopicModel;

public class RichEditText extends AppCompatEditText {
  public RichEditText(Context context) {
    super(context);
  }

  public RichEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RichEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /** Inserts "#topic#" at the cursor. */
  public void resolveTopicResult(TopicModel topic) {
    insertTopic(topic, false);
  }

  /** The user typed "#" to pick a topic: that "#" gives way to "#topic#". */
  public void resolveTopicResultByEnter(TopicModel topic) {
    insertTopic(topic, true);
  }

  /**
   * Plain text only, unlike the library, which colours the inserted topic with a span.
   */
  private void insertTopic(TopicModel topic, boolean replaceHash) {
    Editable text = getText();
    if (text == null || topic == null) return;
    int start = Math.max(getSelectionStart(), 0);
    if (replaceHash && start > 0 && text.charAt(start - 1) == '#') {
      text.delete(start - 1, start);
      start -= 1;
    }
    String insert = "#" + topic.getTopicName() + "#";
    text.insert(start, insert);
    setSelection(Math.min(start + insert.length(), text.length()));
  }
}
