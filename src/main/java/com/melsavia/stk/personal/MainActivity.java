/*
 * Builds the launcher screen once, in onCreate. It reads the client status from WhitelistChecker
 * and uses it twice: for the status line, and to decide whether packs may be checked for the added
 * mark. It then walks StickerPackList and appends to the packs container, for each pack, one
 * caption line followed by rows of at most four image tiles. The tell-a-friend button only opens a
 * dialog fragment.
 */
package com.melsavia.stk.personal;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The launcher screen: the client's status, every sticker pack with its stickers as tiles, four to
 * a row, and a button that opens the tell-a-friend sheet.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Status 2 and 1 pick the install and update prompts. Any other value (0 in the tests)
        // hides the line, and only that value allows the added mark below.
        int status = WhitelistChecker.getStatus(this);
        TextView statusView = findViewById(R.id.status);
        if (status == 2) statusView.setText(R.string.need_install_whatsapp);
        else if (status == 1) statusView.setText(R.string.need_update_whatsapp);
        else statusView.setVisibility(View.GONE);

        findViewById(R.id.tell_friend_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Tests find the sheet again through this "tell_friend" tag.
                TellFriendDialog.newInstance().show(getSupportFragmentManager(), "tell_friend");
            }
        });

        LinearLayout packsView = findViewById(R.id.packs);
        StickerPackList list = new StickerPackList(this);
        for (int i = 0; i < list.getPackCount(); i++) {
            StickerPack pack = list.getPack(i);
            String line = getString(R.string.sticker_count, pack.getDisplayName(this), pack.getStickerCount());
            // Because of the short-circuit, getOrCreateIdentifier and the whitelist query run only
            // when status is 0. With no usable client, no caption gets the added mark.
            if (status == 0 && WhitelistChecker.isWhitelistedFor(this, pack.getOrCreateIdentifier(this)))
                line = getString(R.string.added, line);
            TextView lineView = new TextView(this);
            lineView.setText(line);
            packsView.addView(lineView);

            LinearLayout row = null;
            for (int j = 0; j < pack.getStickerCount(); j++) {
                // A new row starts at sticker 0, 4, 8 and so on, so 5 stickers give a row of 4 and
                // a row of 1. row is null before j = 0, but 0 % 4 == 0 sets it before its first
                // use.
                if (j % 4 == 0) {
                    row = new LinearLayout(this);
                    // Weight sum 4, with weight 1 per tile, gives each tile a quarter of the
                    // width, even in a last row that is only partly filled.
                    row.setWeightSum(4);
                    packsView.addView(row);
                }
                SquareSelectorLayout tile = new SquareSelectorLayout(this);
                // Each sticker is decoded from its path on the UI thread while the screen is
                // built. BitmapFactory gives null for a file it can't decode.
                tile.setImageBitmap(BitmapFactory.decodeFile(pack.getStickerPath(j)));
                // Width 0 with weight 1 makes the tiles share the row width equally.
                // SquareSelectorLayout then makes the height match that width.
                row.addView(tile, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
    }

}
