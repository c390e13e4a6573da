/*
 * Feeds a ListView from the downloaded boards, showing only the board whose id equals the current
 * table id, ignoring case. setData replaces both the boards and the id, setTableId switches the
 * board only, and both refresh the list. Every row call looks the board up again through
 * findHighScore, so switching tabs copies nothing. A place of 100 or more adds one row after the
 * entries for the player's own score and percentage.
 */
package com.fenrelio.speedx;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrelio.highscore.HighScore;

/**
 * Lists entries of the board matching tableId, plus an optional trailing "you" row when the
 * player ranks at 100 or beyond.
 */
final class HighScoreAdapter extends BaseAdapter {

    /**
     * Supplies the inflater, context, date formatting, the player's score for the extra row, and
     * the fade-out that hasNewEntry starts.
     */
    private HighScoreDialog dialog;
    private String tableId;
    /**
     * Null until setData is called; while null the list reports no rows.
     */
    private HighScore[] scores;

    HighScoreAdapter(HighScoreDialog dialog) {
        this.dialog = dialog;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
        notifyDataSetChanged();
    }

    public void setData(String tableId, HighScore[] scores) {
        this.tableId = tableId;
        this.scores = scores;
        notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Rows are display only: every position is disabled, so none can be selected or clicked.
        return false;
    }

    @Override
    public boolean isEnabled(int pos) {
        return false;
    }

    /**
     * Returns the row to scroll to, the player's place turned into a zero-based index and capped
     * at 100. Place 5 gives row 4; place 250 gives 100.
     */
    public int getMaxPosition() {
        return Math.min(100, findHighScore().getPlace() - 1);
    }

    /**
     * True when the current board has an entry flagged as the player's own. When a board is found
     * it also starts the dialog's fade-out before scanning; with no board it returns false.
     */
    public boolean hasNewEntry() {
        HighScore hs = findHighScore();
        boolean mine = false;

        if (hs != null) {
            HighScore.Entry[] entries = hs.getEntries();
            dialog.startFadeOut();

            for (HighScore.Entry entry : entries) {
                if (entry.mine) {
                    mine = true;
                }
            }
        }

        return mine;
    }

    /**
     * Linear scan that returns the first board whose id equals tableId ignoring case, or null when
     * there is no data or no match.
     */
    private HighScore findHighScore() {
        if (scores != null) {
            for (int i = 0; i < scores.length; i++) {
                if (scores[i].getBoardId().equalsIgnoreCase(tableId)) {
                    return scores[i];
                }
            }
        }

        return null;
    }

    @Override
    public boolean hasStableIds() {
        // Ids equal positions, so they stay stable only while the row order does.
        return true;
    }

    @Override
    public int getCount() {
        // Apart from null scores, no board matching tableId throws NullPointerException here
        // and in getView and getItem.
        if (scores == null) {
            return 0;
        } else {
            HighScore hs = findHighScore();
            HighScore.Entry[] entries = hs.getEntries();

            int place = hs.getPlace();
            // The extra row is added only for a place of 100 or more; 100 entries with place 150
            // give 101 rows, while place 7 gives 100.
            return place > 0 && place >= 100 ? entries.length + 1 : entries.length;
        }
    }

    @Override
    public Object getItem(int pos) {
        if (scores == null) {
            return null;
        } else {
            HighScore hs = findHighScore();
            HighScore.Entry[] entries = hs.getEntries();
            // A position past the entries, the extra row, returns the whole scores array instead
            // of an entry.
            return pos < entries.length? entries[pos] : scores;
        }
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        HighScore hs = findHighScore();
        View view = convertView;

        // A new row is inflated only when no recycled view is offered; the code below rewrites
        // every field of a recycled row, including visibility and background, so no state carries
        // over from another position.
        if (view == null) {
            view = dialog.getLayoutInflater().inflate(R.layout.highscore_item,
                      null);
        }

        HighScore.Entry[] entries = hs.getEntries();
        if (pos < entries.length) {
            HighScore.Entry entry = entries[pos];
            ((TextView)view.findViewById(R.id.rank)).setText(entry.rank + ".");
            ((TextView)view.findViewById(R.id.name)).setText(entry.name);
            ((TextView)view.findViewById(R.id.date)).setText(dialog.formatDate(entry.date));
            ((TextView)view.findViewById(R.id.score)).setText(String.valueOf(entry.score));
            TextView comment = (TextView)view.findViewById(R.id.comment);

            // A null or empty comment collapses the comment line so the row takes no extra height.
            if (entry.comment == null || "".equals(entry.comment)) {
                comment.setVisibility(View.GONE);
            } else {
                comment.setVisibility(View.VISIBLE);
                comment.setText(entry.comment);
            }

            // The player's own entries get a different background color from the rest.
            if (entry.mine) {
                view.setBackgroundColor(dialog.getContext().getResources().getColor(R.color.bg_highscore_mine));
            } else {
                view.setBackgroundColor(dialog.getContext().getResources().getColor(R.color.bg_highscore_entry));
            }
        } else {
            // The last row with the users current score, only if the user is
            // not within the high score list
            ((TextView)view.findViewById(R.id.rank)).setText("");
            ((TextView)view.findViewById(R.id.name)).setText(dialog.getContext().getString(R.string.highscore_you));
            ((TextView)view.findViewById(R.id.date)).setText("");
            ((TextView)view.findViewById(R.id.score)).setText(String.valueOf(dialog.score));
            TextView comment = (TextView)view.findViewById(R.id.comment);
            comment.setVisibility(View.VISIBLE);
            // The percentage comes from the board and is formatted into the highscore_items
            // string.
            comment.setText(dialog.getContext().getString(R.string.highscore_items,
                        hs.getPercents()));
            view.setBackgroundColor(dialog.getContext().getResources().getColor(R.color.bg_highscore_self));
        }

        return view;
    }

}
