/*
 * Password prompt that uses a shortened display name as its title, shows a masked input field, and
 * adds a labelled checkbox beneath that field inside the input container.
 */
package com.evrebex.liblink.dialog;

import android.content.Context;
import android.text.InputType;
import android.widget.RelativeLayout;

import com.evrebex.liblink.R;

public class PasswordDialog extends BaseDialog {

    private RelativeLayout editLayout;
    private CheckBoxView checkBox;
    private int labelRes;
    private String displayName;

    private final int maxLength = 16;
    public PasswordDialog(Context context, String displayName, int labelRes) {
        super(context);
        // displayName must not be null. Names of up to 16 characters are kept as they are, and
        // longer ones are cut to 16 plus "...", so a 20-character name becomes 19 characters.
        if (displayName.length() <= maxLength) {
            this.displayName = displayName;
        } else {
            this.displayName = displayName.substring(0, maxLength) + "...";
        }
        this.labelRes = labelRes;
    }

    @Override
    protected void init() {
        setTitleText(this.displayName);
        // Even with a null listener this reveals the input container that the checkbox is added to
        // below.
        setInputHint(getContext().getResources().getString(R.string.link_main_server_validate_password_title),
                null, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        editLayout = (RelativeLayout) findViewById(R.id.link_edit_text_layout);
        checkBox = new CheckBoxView(getContext(), null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, R.id.link_dialog_edittext);
        checkBox.setLayoutParams(lp);
        editLayout.addView(checkBox);
        checkBox.setText(this.labelRes);
    }

    /**
     * Works only after init() has run, since the checkbox is created there.
     */
    public void setChecked(boolean isChecked) {
        checkBox.setChecked(isChecked);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }
}
