// Stand-in for the Emojicon library (com.rockerhieu.emojicon): only its click listener is used; the
// grid itself is drawn by EmojiconsFragment.
package com.rockerhieu.emojicon;

import com.rockerhieu.emojicon.emoji.Emojicon;

public final class EmojiconGridFragment {

    private EmojiconGridFragment() {
    }

    /** Implemented by the activity or parent fragment that hosts the EmojiconsFragment. */
    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }
}
