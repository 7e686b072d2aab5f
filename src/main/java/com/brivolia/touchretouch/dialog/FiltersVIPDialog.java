/*
 * Shows a dialog with a close button and a confirm button and routes their clicks. With a listener
 * set, each tap goes to that listener's cancel or onConfirm. Without one, either tap just
 * dismisses the dialog.
 */
package com.brivolia.touchretouch.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivolia.touchretouch.R;

public class FiltersVIPDialog extends BaseDialog{
    private VipDialogListener listener;

    public FiltersVIPDialog(Context context) {
        super(context, R.style.Dialog);

    }

    /**
     * May be called before or after show, because onViewClicked reads the field at tap time.
     */
    public void setListener(VipDialogListener listener){
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_filter_ad);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.tvClose, R.id.tvSure})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tvClose:
                // When a listener is present the dialog is not dismissed here; closing it is left
                // to the listener in both branches.
                if(listener != null){
                    listener.cancel();
                }else{
                    dismiss();
                }
                break;
            case R.id.tvSure:
                if(listener != null){
                    listener.onConfirm();
                }else{
                    dismiss();
                }
                break;
        }
    }

    public interface VipDialogListener {
        void onConfirm();
        void cancel();
    }
}
