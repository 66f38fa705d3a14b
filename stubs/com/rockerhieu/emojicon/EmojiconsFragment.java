// Stand-in for the Emojicon library (com.rockerhieu.emojicon): a small emoji keyboard, a support
// Fragment with a grid of a few emoji and a backspace key, built in code. A tap goes to the hosting
// activity, or else the parent fragment, through EmojiconGridFragment.OnEmojiconClickedListener or
// OnEmojiconBackspaceClickedListener; input and backspace do the editing.
package com.rockerhieu.emojicon;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.emoji.Emojicon;

/**
 * Builds a one-page emoji keyboard: a seven-column grid of 21 fixed emoji above a backspace key. A
 * tap goes to the activity or parent fragment that implements the matching listener, and is
 * dropped if neither does. The Emojicon library shows its emoji in category pages; this stub has
 * no categories. The library's backspace sends a delete key event to the EditText. This stub's
 * backspace instead deletes the selection, or the last code point, straight from the Editable, so
 * no key event reaches the box.
 */
public class EmojiconsFragment extends Fragment {
    private static final int[] CODE_POINTS = {
            0x1F600, 0x1F602, 0x1F60A, 0x1F60D, 0x1F609, 0x1F60E, 0x1F914,
            0x1F622, 0x1F621, 0x1F44D, 0x1F44F, 0x1F64F, 0x1F4C8, 0x1F4C9,
            0x1F4B0, 0x1F525, 0x1F389, 0x1F339, 0x2764, 0x2600, 0x263A
    };
    private static final int COLUMNS = 7;

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    /** The stand-in always draws with the system font, so useSystemDefault changes nothing. */
    public static EmojiconsFragment newInstance(boolean useSystemDefault) {
        return new EmojiconsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        final Emojicon[] emojicons = new Emojicon[CODE_POINTS.length];
        for (int i = 0; i < CODE_POINTS.length; i++) {
            emojicons[i] = new Emojicon(new String(Character.toChars(CODE_POINTS[i])));
        }

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        GridView grid = new GridView(context);
        grid.setNumColumns(COLUMNS);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return emojicons.length;
            }

            @Override
            public Object getItem(int position) {
                return emojicons[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cell = convertView instanceof TextView ? (TextView) convertView : keyView(parent.getContext());
                cell.setText(emojicons[position].getEmoji());
                return cell;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EmojiconGridFragment.OnEmojiconClickedListener listener = host(EmojiconGridFragment.OnEmojiconClickedListener.class);
                if (listener != null) {
                    listener.onEmojiconClicked(emojicons[position]);
                }
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        TextView backspace = keyView(context);
        backspace.setText("\u232B");
        backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnEmojiconBackspaceClickedListener listener = host(OnEmojiconBackspaceClickedListener.class);
                if (listener != null) {
                    listener.onEmojiconBackspaceClicked(v);
                }
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.END;
        root.addView(backspace, params);
        return root;
    }

    /** Puts the emoji in place of the selection, or at the cursor. */
    public static void input(EditText editText, Emojicon emojicon) {
        String emoji = emojicon.getEmoji();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0) {
            editText.append(emoji);
        } else {
            editText.getText().replace(Math.min(start, end), Math.max(start, end), emoji, 0, emoji.length());
        }
    }

    /** Deletes the selection, or else the one code point before the cursor (both halves of a pair). */
    public static void backspace(EditText editText) {
        Editable text = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0) {
            start = end = text.length();
        }
        int from = Math.min(start, end);
        int to = Math.max(start, end);
        if (from == to) {
            if (from == 0) {
                return;
            }
            from = Character.offsetByCodePoints(text, to, -1);
        }
        text.delete(from, to);
    }

    private <T> T host(Class<T> type) {
        if (type.isInstance(getActivity())) {
            return type.cast(getActivity());
        }
        if (type.isInstance(getParentFragment())) {
            return type.cast(getParentFragment());
        }
        return null;
    }

    private static TextView keyView(Context context) {
        TextView key = new TextView(context);
        key.setGravity(Gravity.CENTER);
        key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        key.setPadding(pad, pad, pad, pad);
        return key;
    }
}
