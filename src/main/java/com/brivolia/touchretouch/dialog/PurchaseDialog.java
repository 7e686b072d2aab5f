/*
 * Asks the user to confirm a lifetime purchase. The OK button's label joins the localized purchase
 * string with the price from VipManager. Each button calls its own PurchaseListener if one was
 * set. If no listener is set, the dialog just dismisses itself. When a listener is set, this class
 * does not dismiss the dialog, so the listener decides.
 */
package com.brivolia.touchretouch.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivolia.touchretouch.R;
import com.brivolia.touchretouch.billing.VipManager;

public class PurchaseDialog extends BaseDialog {
  @BindView(R.id.btnOk) TextView btnOk;
  /**
   * Both listeners share one interface, so the cancel action is also reported through onConfirm.
   */
  private PurchaseListener okListener;
  private PurchaseListener cancelListener;

  public PurchaseDialog(Context context) {
    super(context, R.style.Dialog);
  }

  public void setCancelListener(PurchaseListener cancelListener) {
    this.cancelListener = cancelListener;
  }

  public void setOkListener(PurchaseListener okListener) {
    this.okListener = okListener;
  }

  @OnClick(R.id.btnCancel)
  void clickCancel() {
    if (cancelListener != null) {
      // The dialog stays open here unless the listener dismisses it.
      cancelListener.onConfirm();
    } else {
      dismiss();
    }
  }

  @OnClick(R.id.btnOk)
  void clickOk() {
    if (okListener != null) {
      // As with cancel, a set listener replaces the default dismiss.
      okListener.onConfirm();
    } else {
      dismiss();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_purchase);
    ButterKnife.bind(this);
    // The label is built once in onCreate, so a price that changes later is not shown until the
    // dialog is recreated.
    btnOk.setText(getContext().getString(R.string.Lifetime_purchase) + " " + VipManager.getVipPrice());
  }

  public interface PurchaseListener {
    void onConfirm();
  }
}
