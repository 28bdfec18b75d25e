/*
 * Presents a payment sheet for one order and lets the user choose WeChat (type 1) or Alipay (type
 * 2, the default). On tapping pay, the choice and the order fields go to RechargePresenter, which
 * calls back through the PayView methods. Those callbacks drive the UI: onPayStart shows a loading
 * state, onPayEnd hides it, onPaySuccess swaps to the success panel, and onPayResult and
 * onNeedRealName end the flow. Exits report to the caller's CallBack with a status code: 0 on
 * success, 10 on a confirmed cancel, 11 when real-name authentication is required, or whatever
 * code onPayResult receives.
 */
package com.meta.android.mpg.mix.pay;

import android.app.Activity;
import android.text.Spannable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.feature.activity.CustomServiceActivity;
import com.meta.android.mpg.account.model.RealNameAuthFrom;
import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.foundation.mvp.BaseView;
import com.meta.android.mpg.mix.analytics.Analytics;
import com.meta.android.mpg.mix.callback.CallBack;
import com.meta.android.mpg.mix.dialog2.CommonDialogFragment;
import com.meta.android.mpg.mix.feedback.FeedbackDialog;
import com.meta.android.mpg.mix.lifecycle.ActivityStack;
import com.meta.android.mpg.mix.listener.SafeClickListener;
import com.meta.android.mpg.mix.realname.RealNameDialogFragment;
import com.meta.android.mpg.mix.util.TextBuilder;
import com.meta.android.mpg.mix.util.ThreadUtils;
import com.meta.android.mpg.mix.util.MoneyUtils;
import com.meta.android.mpg.mix.util.DensityUtils;

public class RechargeView extends BaseView<RechargePresenter> implements PayView {
    /**
     * The order amount in the unit its name indicates. It is passed unchanged to the presenter and
     * formatted for display only through MoneyUtils.
     */
    private final int amountFen;
    private int channelId;
    private String productName;
    private String orderId;
    private TextView amountText;
    private TextView payButton;
    private CallBack payCallback;
    private RelativeLayout wechatPayLayout;
    private TextView productNameText;
    private View paySuccessLayout;
    private ImageView closeIcon;
    private TextView successTitleText;
    private TextView successDescText;
    private TextView totalAmountText;
    /**
     * 1 means WeChat, and refreshPayTypeBackground treats every other value as Alipay. initView
     * sets it to 2 before any listener exists.
     */
    private int selectedPayType;
    private RelativeLayout aliPayLayout;
    private View mainPayLayout;

    public RechargeView(Activity activity, String productName, String orderId, int channelId, int amountFen) {
        super(activity);
        this.orderId = orderId;
        this.productName = productName;
        this.channelId = channelId;
        this.amountFen = amountFen;
    }

    @Override
    protected RechargePresenter createPresenter() {
        return new RechargePresenter(this);
    }

    /**
     * Only signals a query in progress by showing a loading indicator, and only while WeChat is
     * selected.
     */
    private void pollPayResult() {
        if (isWechatSelected()) {
            showLoading("正在查询");
        }
    }

    /**
     * Lets the window extend outside the screen bounds instead of being clipped to them.
     */
    @Override
    protected int getWindowFlags() {
        return WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
    }

    @Override
    public int getLayoutId() {
        return ResourceUtils.getLayoutId("mpg_pay_view_recharge");
    }

    @Override
    public int getDialogWidth() {
        // Uses the same sizing rule as CancelConfirmDialog: 90% of the shorter screen side, so a
        // 1080x2340 screen yields 972.
        double screenMinSize = Math.min(DensityUtils.getScreenWidth(this.activity), DensityUtils.getScreenHeight(this.activity));
        return (int) (screenMinSize * 0.9d);
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER_VERTICAL;
    }

    @Override
    public void initView() {
        // The order matters. Views must be found before selectPayType, because
        // refreshPayTypeBackground dereferences both pay layouts, and before bindListeners
        // attaches click handlers to them.
        Analytics.trackShow();
        findViews();
        selectPayType(2);
        bindListeners();
    }

    /**
     * Clears any loading overlay whenever the host pauses. onResume may show it again for a
     * pending WeChat order.
     */
    @Override
    protected void onPause() {
        hideLoading();
    }

    /**
     * Reports status 10 to the caller, then detaches the presenter before the view is dismissed.
     */
    private void cancelPay() {
        if (payCallback != null) {
            payCallback.onResult(10, "pay cancel");
        }
        presenter.detachView();
        dismiss();
    }

    /**
     * The callback is assigned before bindData and show so every later exit path can report
     * through it. It may be null, and each use checks for that.
     */
    public static void show(Activity activity, String productName, String orderId, int channelId, int amountFen, CallBack payCallback) {
        RechargeView dialog = new RechargeView(activity, productName, orderId, channelId, amountFen);
        dialog.payCallback = payCallback;
        dialog.bindData();
        dialog.show();
    }

    private void bindListeners() {
        // Closing does not cancel directly. It opens CancelConfirmDialog, and only that dialog's
        // confirm button calls cancelPay. onPaySuccess later replaces this listener.
        closeIcon.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                Analytics.trackClick("关闭按钮");
                CancelConfirmDialog.show(RechargeView.this.activity, new CancelConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        Analytics.trackClick("确认取消支付");
                        cancelPay();
                    }
                });
            }
        });

        wechatPayLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                selectPayType(1);
            }
        });

        aliPayLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                selectPayType(2);
            }
        });

        // The presenter receives the caller's callback too, along with the selected type and the
        // order fields captured at construction.
        payButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                Analytics.trackClick(selectedPayType == 1 ? "微信" : "支付宝立即支付");
                presenter.pay(selectedPayType, productName, orderId, channelId, amountFen, payCallback);
            }
        });

        // Looked up locally because nothing else in the class refers to these two buttons.
        View feedbackButton = rootView.findViewById(ResourceUtils.getId("btn_pay_feedback"));
        feedbackButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                Analytics.trackClick("充值问题反馈");
                FeedbackDialog.newInstance("充值有问题").show(getActivity().getFragmentManager(), "feedback");
            }
        });

        View customerServiceButton = rootView.findViewById(ResourceUtils.getId("btn_pay_service"));
        customerServiceButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                Analytics.trackClick("客服");
                CustomServiceActivity.start(getActivity());
            }
        });
    }

    private void findViews() {
        mainPayLayout = rootView.findViewById(ResourceUtils.getId("rl_main_pay_layout"));
        paySuccessLayout = rootView.findViewById(ResourceUtils.getId("rl_pay_success_layout"));
        closeIcon = rootView.findViewById(ResourceUtils.getId("iv_dialog_close"));
        productNameText = rootView.findViewById(ResourceUtils.getId("tv_product_name"));
        amountText = rootView.findViewById(ResourceUtils.getId("tv_amount"));
        totalAmountText = rootView.findViewById(ResourceUtils.getId("tv_total_amount"));
        wechatPayLayout = rootView.findViewById(ResourceUtils.getId("rl_wechat_pay"));
        aliPayLayout = rootView.findViewById(ResourceUtils.getId("rl_ali_pay"));
        payButton = rootView.findViewById(ResourceUtils.getId("btn_pay"));
        successTitleText = rootView.findViewById(ResourceUtils.getId("tv_success_title"));
        successDescText = rootView.findViewById(ResourceUtils.getId("tv_success_desc"));
    }

    /**
     * Needs the views from findViews. priceYuan feeds both the amount label and the success title,
     * so the two always show the same formatted price. The total line is built separately from
     * MoneyUtils.toYuan, with a currency sign and 17sp text.
     */
    private void bindData() {
        productNameText.setText(this.productName);
        String priceYuan = MoneyUtils.formatPrice(this.amountFen);
        amountText.setText(priceYuan);
        Spannable totalAmountSpan = new TextBuilder.Builder()
                .append("￥")
                .append(MoneyUtils.toYuan(this.amountFen))
                .setTextSize(DensityUtils.sp2px(this.activity, 17.0f))
                .build();
        totalAmountText.setText(totalAmountSpan);
        // Applies the highlight for whatever selectedPayType holds now. Before any selection the
        // field is 0, which falls into the Alipay branch.
        refreshPayTypeBackground();
        successTitleText.setText("支付成功   " + priceYuan);
        successDescText.setText(this.productName);
    }

    private boolean isWechatSelected() {
        return selectedPayType == 1;
    }

    private void selectPayType(int type) {
        selectedPayType = type;
        refreshPayTypeBackground();
    }

    /**
     * Exactly one of the two layouts gets the selected shape. Type 1 highlights WeChat, and any
     * other value highlights Alipay.
     */
    private void refreshPayTypeBackground() {
        if (selectedPayType == 1) {
            wechatPayLayout.setBackgroundResource(ResourceUtils.getDrawableId("mpg_shape_round_rect_selected"));
            aliPayLayout.setBackgroundResource(ResourceUtils.getDrawableId("mpg_shape_round_rect_unselected"));
        } else {
            wechatPayLayout.setBackgroundResource(ResourceUtils.getDrawableId("mpg_shape_round_rect_unselected"));
            aliPayLayout.setBackgroundResource(ResourceUtils.getDrawableId("mpg_shape_round_rect_selected"));
        }
    }

    @Override
    public void onPayEnd() {
        hideLoading();
    }

    /**
     * Swaps panels instead of dismissing so the success panel is shown. INVISIBLE keeps the main
     * layout's space in the layout.
     */
    @Override
    public void onPaySuccess() {
        mainPayLayout.setVisibility(View.INVISIBLE);
        paySuccessLayout.setVisibility(View.VISIBLE);

        // Rebinds close so it no longer asks for cancel confirmation. It dismisses first, then
        // reports status 0 to the caller.
        closeIcon.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                resetPayState();
                if (payCallback != null) {
                    payCallback.onResult(0, "success");
                }
            }
        });
    }

    @Override
    public void onPayStart() {
        showLoading("去支付");
    }

    public void resetPayState() {
        hideLoading();
        dismiss();
    }

    /**
     * Forwards the presenter's code and message unchanged before closing, so the caller receives
     * here any status this class does not produce itself.
     */
    @Override
    public void onPayResult(int statusCode, String message) {
        if (payCallback != null) {
            payCallback.onResult(statusCode, message);
        }
        resetPayState();
    }

    /**
     * Shows a prompt that cannot be cancelled, so the user must pick one of its two buttons. Both
     * buttons report status 11. Only the negative button also dismisses this view. The positive
     * button opens real-name authentication and leaves the payment sheet open.
     */
    @Override
    public void onNeedRealName(String errorMessage) {
        CommonDialogFragment.builder()
                .setTitle("提示")
                .setMessage(errorMessage)
                .setNegativeText(ResourceUtils.getString("mpg_btn_quit_recharge"), true)
                .setPositiveText(ResourceUtils.getString("mpg_btn_go_auth"), true)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setListener(new CommonDialogFragment.ActionListener() {
                    @Override
                    public void onPositive() {
                        // Uses the tracked top activity rather than this view's host. If none is
                        // tracked, the authentication dialog is skipped, but status 11 is still
                        // reported.
                        Activity topActivity = ActivityStack.getInstance().getTopActivity();
                        if (topActivity != null) {
                            RealNameDialogFragment.show(topActivity.getFragmentManager(), RealNameAuthFrom.FROM_PAY.getFrom(), null, null);
                        }
                        if (payCallback != null) {
                            payCallback.onResult(11, "pay fail,user needs real name first");
                        }
                    }

                    @Override
                    public void onNegative() {
                        if (payCallback != null) {
                            payCallback.onResult(11, "pay fail,user needs real name first");
                        }
                        resetPayState();
                    }

                    @Override
                    public void onDismiss() {
                    }
                }).show(getActivity().getFragmentManager());
    }

    @Override
    protected void onResume() {
        // Query the result of a pending WeChat payment
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread, where the check runs. A pending order triggers polling
                // only while WeChat is selected, never for Alipay.
                if (presenter.hasPendingOrder() && isWechatSelected()) {
                    pollPayResult();
                }
            }
        });
    }
}
