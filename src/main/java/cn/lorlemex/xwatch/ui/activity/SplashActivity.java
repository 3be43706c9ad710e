/*
 * Shows a splash image that fades in over 800 ms and, three seconds after creation, opens the next
 * screen and closes itself. The next screen depends on stored state: while the "First" preference
 * is true (its default), it opens the register screen. With no stored current user, it opens the
 * login screen. Otherwise it caches that user in UserManager.mUserInfo and opens the main screen.
 * The animation listener does nothing, so only the handler delay sets the timing.
 */
package cn.lorlemex.xwatch.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import cn.lorlemex.xwatch.R;
import cn.lorlemex.xwatch.UserManager;
import cn.lorlemex.xwatch.helper.LocalAccountHelper;
import cn.lorlemex.xwatch.helper.PreferenceManager;
import cn.lorlemex.xwatch.util.LogUtil;

public class SplashActivity extends Activity {
    /**
     * Intent extra set to true when the splash routes to the register or login screen; the main
     * screen is opened without it.
     */
    public final static String EXTRA_KEY_IS_FIRST_ACTIVITY = "isFirstActivity";
    private ImageView mIvGuide;
    private AnimationSet mAnimationSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        // Must run before initView, because initView starts mAnimationSet and would otherwise pass
        // null to startAnimation.
        initAnimation();
        LogUtil.d("=======jjjjj");
        initView();
    }

    private void initView(){
        mIvGuide= (ImageView) findViewById(R.id.guide_iv);
        mIvGuide.startAnimation(mAnimationSet);
        // The message's what value is ignored by handleMessage, so any message sent here triggers
        // navigation.
        mHandler.sendEmptyMessageDelayed(0, 3000);
    }
    private void initAnimation(){
        // False means the child animations keep their own interpolators instead of sharing the
        // set's.
        mAnimationSet = new AnimationSet(false);
        AlphaAnimation alphaAnimation=new AlphaAnimation(0f,1f);
        alphaAnimation.setDuration(800);
        // Keeps the image fully opaque after the 800 ms fade instead of snapping back to
        // transparent.
        alphaAnimation.setFillAfter(true);
        mAnimationSet.addAnimation(alphaAnimation);
        mAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // The next screen is started while this activity is still alive, and only then is the
            // splash closed.
            ToNextPager();
            finish();
        }
    };


    private void ToNextPager(){
        Intent i = null;
        // Defaulting to true sends a fresh install, with no stored flag, to registration; this
        // class never writes the flag.
        if(PreferenceManager.getInstance().getSharedBoolean("First",true)) {
            i = new Intent(this, RegisterActivity.class);
            i.putExtra(EXTRA_KEY_IS_FIRST_ACTIVITY,true);
        }else if (LocalAccountHelper.getCurrentUserInfo() == null) {
            i = new Intent(this, LoginActivity.class);
            i.putExtra(EXTRA_KEY_IS_FIRST_ACTIVITY,true);
        } else {
            UserManager.mUserInfo = LocalAccountHelper.getCurrentUserInfo();
            i = new Intent(this, MainActivity.class);
        }
        startActivity(i);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash closed before the delay ends opens nothing.
        mHandler.removeCallbacksAndMessages(null);
    }

}
