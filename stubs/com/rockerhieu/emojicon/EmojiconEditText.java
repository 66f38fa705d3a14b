// Stand-in for the Emojicon library (com.rockerhieu.emojicon): the input box. Emoji are plain text
// drawn by the system font, so it is an EditText as it is.
package com.rockerhieu.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiconEditText extends EditText {

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
