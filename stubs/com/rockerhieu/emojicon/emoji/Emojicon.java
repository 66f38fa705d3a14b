// Stand-in for the Emojicon library (com.rockerhieu.emojicon): one emoji of the keyboard.
package com.rockerhieu.emojicon.emoji;

public class Emojicon {
    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public String getEmoji() {
        return emoji;
    }
}
