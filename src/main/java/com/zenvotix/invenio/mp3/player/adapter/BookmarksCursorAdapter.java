/*
 * Binds rows of a bookmarks cursor to a list layout. Each row gets an icon chosen from its type
 * column and a title from its name column. Each row's menu button carries a (type, name) pair, and
 * tapping it opens a confirmation dialog. Confirming deletes that bookmark through MySql on a new
 * background thread.
 */
package com.zenvotix.invenio.mp3.player.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.zenvotix.invenio.mp3.player.R;
import com.zenvotix.invenio.mp3.player.app.MyTheme;
import com.zenvotix.invenio.mp3.player.db.MySql;
import com.zenvotix.invenio.mp3.player.model.Constant;

public class BookmarksCursorAdapter extends SimpleCursorAdapter {

    /**
     * Layout resource id that newView inflates for every row.
     */
    private int row;
    private Context ctx;
    protected LayoutInflater mInflater;
    private Handler mHandler;

    /**
     * One listener is shared by every menu button. It reads back the (type, name) pair that
     * bindView stored as the button's tag, so the tag must be set before any click.
     */
    private View.OnClickListener mMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            @SuppressWarnings("unchecked")
            final Pair<String, String> val = (Pair<String, String>) v.getTag();
            final String type = val.first;
            final String title = val.second;
            if (ctx != null) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                // The title is appended straight after the resource text and before " ?", with no
                // space added between them.
                final String msg = ctx.getString(R.string.remove_to_bookmark_msg) + title + " ?";
                builder.setTitle(R.string.remove_to_bookmark_title);
                builder.setMessage(msg);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The delete runs off the UI thread, and nothing here requeries the
                        // cursor, so the list changes only if something else reloads it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                MySql.removeFromBookmark(ctx, type, title);
                            }
                        }).start();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // Display an alert
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    };

    public BookmarksCursorAdapter(Context context, int row, Cursor c, String[] uiBindFrom, int[] uiBindTo) {
        super(context, row, c, uiBindFrom, uiBindTo, 0);
        this.row = row;
        ctx = context;
        mInflater = LayoutInflater.from(context);
        mHandler = new Handler();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflating with a null parent means the layout params of the row's root are not resolved
        // against the list.
        return mInflater.inflate(row, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The superclass first applies the from/to column bindings; the lines below then override
        // the title color and the image.
        super.bindView(view, context, cursor);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        ImageButton menuButton = (ImageButton) view.findViewById(R.id.menuButton);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setTextColor(MyTheme.currentColor);

        // The cursor must contain "type" and "name" columns; getColumnIndex returns -1 for a
        // missing column and the read then fails.
        final String type = cursor.getString(cursor.getColumnIndex("type"));
        final String name = cursor.getString(cursor.getColumnIndex("name"));
        // The type is compared against enum constant names. An empty or unmatched type sets no
        // image, so the view keeps whatever image it already had.
        if (!TextUtils.isEmpty(type)) {
            if (Constant.Pages.MEDIA_ARTIST.name().equals(type)) {
                image.setImageResource(R.drawable.ic_artist);
            } else if (Constant.Pages.MEDIA_ALBUM.name().equals(type)) {
                image.setImageResource(R.drawable.ic_album);
            } else if (Constant.Pages.MEDIA_GENRE.name().equals(type)) {
                image.setImageResource(R.drawable.ic_genre);
            } else if (Constant.Pages.FOLDER_MUSIC.name().equals(type)) {
                image.setImageResource(R.drawable.ic_folders);
            }
        }
        title.setText(name);
        // The pair stored here is read back by mMenuListener.
        menuButton.setTag(Pair.create(type, name));
        menuButton.setOnClickListener(mMenuListener);
    }
}
