// Stand-in for the rating-dialog library: a dialog with an icon, a title and five stars. A rating
// at or over the threshold opens the store url; under it the feedback form shows, whose submit
// hands the text and the rating to the form listener. "Never" calls the never listener.
package com.b.a;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * The constructor, reached only through the builder's show(), fills the views from the builder's
 * fields; each button runs its optional action and then dismisses, so Negative and Cancel only
 * dismiss, and a rating that opens the form also hides the title and the button row.
 */
public class c_2 extends Dialog {
    private final a_2 builder;

    private c_2(a_2 builder) {
        super(builder.context);
        this.builder = builder;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rating_dialog);
        ((ImageView) findViewById(R.id.rating_dialog_icon)).setImageDrawable(builder.icon);
        TextView title = (TextView) findViewById(R.id.rating_dialog_title);
        title.setText(builder.title);
        if (builder.titleColor != 0)
            title.setTextColor(builder.context.getResources().getColor(builder.titleColor, null));
        final View stars = findViewById(R.id.rating_dialog_bar);
        final View form = findViewById(R.id.rating_dialog_feedback_form);
        final View buttons = findViewById(R.id.rating_dialog_buttons);
        ((TextView) findViewById(R.id.rating_dialog_feedback_title)).setText(builder.formTitle);
        final EditText feedback = (EditText) findViewById(R.id.rating_dialog_feedback);
        feedback.setHint(builder.formHint);
        button(R.id.rating_dialog_button_negative, builder.negativeText, null);
        button(R.id.rating_dialog_button_never, builder.neverText, new Runnable() {
            @Override
            public void run() {
                if (c_2.this.builder.neverListener != null)
                    c_2.this.builder.neverListener.a();
            }
        });
        button(R.id.rating_dialog_button_cancel, builder.cancelText, null);
        final RatingBar ratingBar = (RatingBar) stars;
        button(R.id.rating_dialog_button_submit, builder.submitText, new Runnable() {
            @Override
            public void run() {
                if (c_2.this.builder.formListener != null)
                    c_2.this.builder.formListener.a(feedback.getText().toString(), ratingBar.getRating());
            }
        });
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                // Fires for any rating change, whether from the user or not; with the default
                // threshold of 1, only a rating under one star reveals the form.
                if (rating >= c_2.this.builder.threshold) {
                    Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse(c_2.this.builder.storeUrl));
                    getContext().startActivity(store);
                    dismiss();
                } else {
                    title.setVisibility(View.GONE);
                    buttons.setVisibility(View.GONE);
                    form.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void button(int id, String text, final Runnable action) {
        Button button = (Button) findViewById(id);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action != null)
                    action.run();
                dismiss();
            }
        });
    }

    public static class a_2 {
        private final Context context;
        private Drawable icon;
        private float threshold = 1;
        private String title;
        private int titleColor;
        private String negativeText, neverText, formTitle, formHint, submitText, cancelText, storeUrl;
        private a_3 formListener;
        private com.b.a.a_2 neverListener;

        public interface a_3 {
            void a(String feedback, float rating);
        }

        public a_2(Context context) {
            this.context = context;
        }

        public a_2 a(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public a_2 a(float threshold) {
            this.threshold = threshold;
            return this;
        }

        public a_2 a(String title) {
            this.title = title;
            return this;
        }

        public a_2 a(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public a_2 b(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public a_2 c(String neverText) {
            this.neverText = neverText;
            return this;
        }

        public a_2 d(String formTitle) {
            this.formTitle = formTitle;
            return this;
        }

        public a_2 e(String formHint) {
            this.formHint = formHint;
            return this;
        }

        public a_2 f(String submitText) {
            this.submitText = submitText;
            return this;
        }

        public a_2 g(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public a_2 h(String storeUrl) {
            this.storeUrl = storeUrl;
            return this;
        }

        public a_2 a(a_3 formListener) {
            this.formListener = formListener;
            return this;
        }

        public a_2 a(com.b.a.a_2 neverListener) {
            this.neverListener = neverListener;
            return this;
        }

        public c_2 show() {
            c_2 dialog = new c_2(this);
            dialog.show();
            return dialog;
        }
    }
}
