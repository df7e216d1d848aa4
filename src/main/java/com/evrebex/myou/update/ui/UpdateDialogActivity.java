/*
 * Shows an update prompt for an Update carried in the launching Intent and wires three buttons to
 * listener objects. The activity finishes at once when the Intent or the Update is missing.
 * Otherwise it loads the Update before building any views, because buildMessage reads its fields.
 * The layout, string and view ids are all looked up by name at runtime.
 */
package com.evrebex.myou.update.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrebex.util.IntentUtils;
import com.evrebex.util.SizeUtils;
import com.evrebex.myou.update.model.Update;

public class UpdateDialogActivity extends Activity {
    Update update;

    /**
     * The named template takes four format arguments in this order: app name, version name, update
     * description and the size text from SizeUtils. A template that expects other types or another
     * order makes String.format fail.
     */
    private String buildMessage() {
        int id = getResources().getIdentifier("update_message_template", "string", getPackageName());
        String msg = getString(id);
        return String.format(msg,
                IntentUtils.getAppName(this),
                update.versionName,
                update.updateDesc,
                SizeUtils.formatSize(update.fileSize, true));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // The extra name matches Update.KEY, and the object is rebuilt through Update's Parcelable
        // constructor.
        update = intent.getParcelableExtra("update");
        if (update == null) {
            finish();
            return;
        }

        // getIdentifier returns 0 for a name it cannot find, so each named layout, id and string
        // must exist in this package for these lookups to work.
        setContentView(getResources().getIdentifier("mengyou_update_dialog", "layout", getPackageName()));
        TextView updateDesc = findViewById(getResources().getIdentifier("mengyou_update_desc_txt", "id", getPackageName()));
        updateDesc.setText(buildMessage());

        View btn = findViewById(getResources().getIdentifier("mengyou_update_now_btn", "id", getPackageName()));
        // Each listener receives this activity as its only argument.
        btn.setOnClickListener(new UpdateNowListener(this));

        btn = findViewById(getResources().getIdentifier("mengyou_update_later_btn", "id", getPackageName()));
        btn.setOnClickListener(new LaterListener(this));

        btn = findViewById(getResources().getIdentifier("mengyou_update_ignore_btn", "id", getPackageName()));
        btn.setOnClickListener(new IgnoreListener(this));
    }
}
