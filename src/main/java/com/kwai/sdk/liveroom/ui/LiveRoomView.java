/*
 * Builds and drives a live-room screen: a video surface at the bottom of the view stack, an
 * inflated overlay with the anchor header, counters, comment input and a row of generated buttons,
 * plus gift, combo and floating-layer helpers. Room callbacks (room info, gifts, counts, end of
 * stream) write into one shared LiveRoomModeData and refresh the widgets, and taps are dispatched
 * by each view's string tag. The view toggles between full screen and a draggable small window. In
 * full screen, a five-second task posted on the listener's main-thread handler slides the overlay
 * away, and user actions cancel or re-post it. release nulls the widgets the other methods use, so
 * it has to be the last call.
 */
package com.kwai.sdk.liveroom.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.common.view.ViewManager;
import com.kwai.gzone.live.opensdk.interfaces.ILivePlaySDK;
import com.kwai.gzone.live.opensdk.interfaces.RoomHandler;
import com.kwai.gzone.live.opensdk.model.CDNUrl;
import com.kwai.gzone.live.opensdk.model.UserInfo;
import com.kwai.opensdk.livecommon.ImageLoader;
import com.kwai.opensdk.livecommon.ResUtil;
import com.kwai.opensdk.livecommon.ViewUtil;
import com.kwai.sdk.liveroom.LiveRoomApi;
import com.kwai.sdk.liveroom.common.Utils;
import com.kwai.sdk.liveroom.model.BottomItem;
import com.kwai.sdk.liveroom.model.Gift;
import com.kwai.sdk.liveroom.model.LiveRoomModeData;
import com.kwai.sdk.liveroom.serverapi.LiveRoomReport;
import com.kwai.sdk.liveroom.ui.combo.ComboHandler;
import com.kwai.sdk.liveroom.ui.handler.FlyBarrageHandler;
import com.kwai.sdk.liveroom.ui.handler.StarViewHandler;
import com.kwai.sdk.liveroom.ui.presenter.LiveRoomPresenter;
import com.kwai.sdk.liveroom.ui.tip.LiveToast;
import com.kwai.sdk.liveroom.ui.videoview.MyVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts one room; it is the OnClickListener for its own generated children and hands itself to
 * callers through ILiveView.
 */
public class LiveRoomView extends FrameLayout implements View.OnClickListener, ILiveView {

  /**
   * Tags stored on clickable views; onClick switches on them, and findViewWithTag uses TAG_BARRAGE
   * to find the barrage button again.
   */
  private static final String TAG_VOICE = "voice";
  private static final String TAG_CLARITY = "clarity";
  private static final String TAG_GIFT = "gift";
  private static final String TAG_BARRAGE = "barrage";
  private static final String TAG_SCALE = "scale";
  private static final String TAG_SHARE = "share";
  private static final String TAG_CLOSE = "closes";
  private static final String TAG_ROOM = "room";
  private static final String TAG_INPUT = "input";
  /**
   * Milliseconds the overlay stays up after the last interaction before hideAllComponetRunnable
   * slides it away.
   */
  private static final int HIDE_ALL_COMPONETE_TIME = 5000;

  LiveTextureView liveTextureView;

  /**
   * Null until setSdkDefaultLiveRoomListener runs after construction; most callers check it first.
   */
  SdkDefaultLiveRoomListener sdkDefaultLiveRoomListener;
  ImageView closeIv;

  EditText inputEdit;
  ImageView headerIv;
  TextView nameTv;
  TextView likeCountTv;
  TextView watcherTv;
  TextView kwaiWaterTv;
  /**
   * 分享, 礼物, 清晰度等按钮布局
   */
  RelativeLayout bottomLly;

  /**
   * 第一层 添加到播放器上, 全屏显示
   */
  MyVideoView myVideoView;


  /**
   * Buttons currently attached to bottomLly. They are added right to left, so index 0 is the
   * rightmost button, which onLayout reads; cleanBottomView empties it.
   */
  List<BottomItem> bottomViewList = new ArrayList<>();
  /**
   * Created in setSdkDefaultLiveRoomListener; sends gifts, comments and likes.
   */
  LiveRoomPresenter liveRoomPresenter;

  /**
   * 默认全屏
   */
  boolean isFullScreen = true;
  /**
   * 全屏时候的底部button
   */
  BottomItem[] fullScreenBottomIcons = new BottomItem[]{
      BottomItem.create(TAG_VOICE, TextView.class, "liveroom_voice"),
      BottomItem.create(TAG_CLARITY, TextView.class, "liveroom_sd_clarity"),
      BottomItem.create(TAG_BARRAGE, ImageView.class, "live_icon_barrageon_black_xl_normal"),
      BottomItem.create(TAG_SCALE, ImageView.class, "live_icon_exitfullscreen_black_xl_normal"),
      BottomItem.create(TAG_SHARE, ImageView.class,
          "live_icon_share_black_xl_normal"),
      BottomItem.create(TAG_GIFT, ImageView.class, "live_icon_gift_black_xl_normal"),
  };

  /**
   * 小屏时的底部button
   */
  BottomItem[] smallScreenBottomIcons = new BottomItem[]{
      BottomItem.create(TAG_SCALE, ImageView.class, "live_icon_fullscreen_black_xl_normal")
  };


  /**
   * Field initializers have already run at this point, so a null argument keeps the empty
   * LiveRoomModeData created at its declaration. The layout is inflated into this view before init
   * looks up its children.
   */
  public LiveRoomView(Context context, LiveRoomModeData liveRoomModeData) {
    super(context);
    if (liveRoomModeData != null) {
      this.liveRoomModeData = liveRoomModeData;
    }
    setBackgroundColor(Color.WHITE);
    int resId = ResUtil.getLayout(context, "view_live_room");
    LayoutInflater.from(context).inflate(resId, this, true);
    init();
  }

  /**
   * Wires the inflated widgets, then replays whatever the mode data already holds (room info,
   * counts, end info, gifts), so a view built from another view's getAllData starts in the same
   * state.
   */
  private void init() {
    FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    myVideoView = new MyVideoView(getContext());
    // Index 0 puts the video under every inflated overlay child.
    addView(myVideoView, 0, layoutParams1);

    headerContent = findViewById(ResUtil.getId(getContext(), "header_content"));
    headerIv = findViewById(ResUtil.getId(getContext(), "header_iv"));
    nameTv = findViewById(ResUtil.getId(getContext(), "name_tv"));
    likeCountTv = findViewById(ResUtil.getId(getContext(), "like_count"));
    closeIv = findViewById(ResUtil.getId(getContext(), "close_iv"));
    watcherTv = findViewById(ResUtil.getId(getContext(), "watcher_tv"));
    kwaiWaterTv = findViewById(ResUtil.getId(getContext(), "kwai_water_tv"));
    bottomLly = findViewById(ResUtil.getId(getContext(), "other_view"));
    inputEdit = findViewById(ResUtil.getId(getContext(), "input_edit"));
    liveTextureView =  findViewById(ResUtil.getId(getContext(), "live_texture_view"));

    // Tags route clicks through onClick. The row container gets TAG_ROOM so that onTouch can pass
    // it to onClick on a single tap and close the gift panel.
    closeIv.setTag(TAG_CLOSE);
    closeIv.setOnClickListener(this);
    bottomLly.setTag(TAG_ROOM);
    inputEdit.setTag(TAG_INPUT);
    inputEdit.setOnClickListener(this);
    // The tap that focuses the input fires no click, so gaining focus takes the TAG_INPUT path too.
    inputEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
          LiveRoomView.this.onClick(view);
        }
      }
    });

    if (imageLoader == null) {
      // The size argument is 20 * 1024 * 1024 = 20,971,520.
      imageLoader = new ImageLoader(getContext(), 20 * 1024 * 1024);
    }


    // Only the IME send action is consumed; returning false for other actions leaves them to
    // default handling.
    inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean effect = false;
        switch (actionId) {
          case EditorInfo.IME_ACTION_SEND:
            if (sdkDefaultLiveRoomListener != null) {
              // Re-arms the auto-hide that tapping the input cancelled through the TAG_INPUT
              // branch of onClick.
              sdkDefaultLiveRoomListener.getMainThreadHandler()
                  .postDelayed(hideAllComponetRunnable,
                      HIDE_ALL_COMPONETE_TIME);
            }
            onSendCommentClick(inputEdit.getText().toString());
            ViewUtil.hideSoftKeyBoard(getContext(), inputEdit);
            // Cleared only after the text was read for sending, so the next comment starts empty.
            inputEdit.setText("");
            effect = true;
            break;
          default:
            break;
        }
        return effect;

      }
    });
    liveTextureView.onResume();
    // Requests the logged-in user's icon with a null callback, so nothing here draws the result.
    imageLoader.getBitmap(LiveRoomApi.getInstance().getLoginInfo().getUserIcon(), true, null);
    // With a player adapter carried over in the mode data, the video view is initialised with it
    // and the saved URLs in liveStreamUrl.second. Otherwise it is initialised without a source,
    // and onRoomInfoUpdate reloads one when room info arrives.
    if (liveRoomModeData.ijkPlayerAdapter != null) {
      myVideoView
          .init(getContext(), liveRoomModeData.ijkPlayerAdapter,
              liveRoomModeData.liveStreamUrl.second);
    } else {
      myVideoView.init(getContext());
    }
    // Counts are replayed only together with room info.
    if (liveRoomModeData.liveRoomInfo != null) {
      onRoomInfoUpdate(liveRoomModeData.liveRoomInfo);
      onAudienceCountChanged(liveRoomModeData.watchCount);
      onLikeCountChanged(liveRoomModeData.likeCount, liveRoomModeData.displayLikeCount);
    }
    if (liveRoomModeData.liveRoomEndInfo != null) {
      showEndLiveView(liveRoomModeData.liveRoomEndInfo);
    }
    // Must run after imageLoader exists, because both the combo handler and the gift panel are
    // built with it.
    initGiftEditView();
  }

  /**
   * Creates the combo handler once, anchored 10 dp from the left and 50 dp above the bottom of the
   * button container. It creates a new gift panel on every call.
   */
  private void initGiftEditView() {
    if (mComboHandler == null) {
      RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      layoutParams1.setMargins(ViewUtil.dip2px(getContext(), 10), 0, 0,
          ViewUtil.dip2px(getContext(), 50));
      mComboHandler = ComboHandler.newInstance(imageLoader, bottomLly, layoutParams1);
    }

    mGiftPanelView = GiftPanelView.newInstance(imageLoader, getContext());

    mGiftPanelView.setGiftClickListener(new GiftPanelView.OnClickListener() {
          @Override
          public void onItemSelect(Gift gift) {

          }

          @Override
          public void onSendClick(Gift gift, int count) {
            //送礼物
            liveRoomPresenter
                .onSendGift(gift, count, sdkDefaultLiveRoomListener.lastCount);
          }
        }
    );

    mGiftPanelView.setOnStateChangeListener(new GiftPanelView.OnStateChangeListener() {
      // Opening the panel slides the overlay away. Closing it brings the overlay back, and the end
      // of that show animation restarts the auto-hide countdown.
      @Override
      public void onShow() {
        hideAllComponent();
      }

      @Override
      public void onDismiss() {
        showAllComponent();
      }

      @Override
      public void onReady(boolean result) {

      }

    });
    // Gifts present in carried-over data are applied at once instead of waiting for onGiftUpdate.
    if (liveRoomModeData.giftList != null) {
      onGiftUpdate(liveRoomModeData.giftList);
    }
  }

  RelativeLayout headerContent;

  /**
   * Detaches each button's listener and view and empties the list. initBottomIv calls it first so
   * a rebuild never stacks a second row on the first.
   */
  private void cleanBottomView() {
    if (bottomViewList != null && bottomViewList.size() > 0) {
      for (BottomItem bottomItem : bottomViewList) {
        if (bottomItem.getView() != null) {
          bottomItem.getView().setOnClickListener(null);
          bottomLly.removeView(bottomItem.getView());
          bottomItem.setView(null);
        }
      }
      bottomViewList.clear();
    }

  }

  /**
   * Set by the first onGiftUpdate and never cleared here; until then the gift button is left out
   * of the full-screen row.
   */
  boolean needShowGiftButton = false;

  /**
   * Rebuilds the button row. isShowAll true selects the full-screen set; false selects the single
   * scale button.
   */
  private void initBottomIv(boolean isShowAll) {
    cleanBottomView();
    // In full screen the container is pulled down to the status bar height less 4 dp; in small
    // mode it sits at the top.
    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bottomLly.getLayoutParams();
    if (isShowAll) {
      layoutParams.topMargin = ViewUtil.getStatusBarHeight(getContext()) - ViewUtil.dip2px(
          getContext(), 4);
    } else {
      layoutParams.topMargin = 0;
    }

    BottomItem[] btmItems;
    if (!isShowAll) {
      btmItems = smallScreenBottomIcons;
    } else {
      // Clarity is shown only when the room offers more than one resolution, and gift only after
      // gifts arrived. If both hold, all six items are used; if one holds, a five-slot array; if
      // neither, four slots.
      if (liveRoomModeData.liveRoomInfo != null
          && liveRoomModeData.liveRoomInfo.getLivePlayUrls().size() > 1 && needShowGiftButton) {
        btmItems = fullScreenBottomIcons;
      } else if ((liveRoomModeData.liveRoomInfo != null
          && liveRoomModeData.liveRoomInfo.getLivePlayUrls().size() > 1) || needShowGiftButton) {
        // Example with two resolutions and no gifts: CLARITY passes the outer test and GIFT is
        // skipped by the inner one, leaving voice, clarity, barrage, scale and share in the five
        // slots. With gifts but one resolution, CLARITY fails the outer test and gift is kept,
        // again filling five.
        btmItems = new BottomItem[fullScreenBottomIcons.length - 1];
        int i = 0;
        for (BottomItem buttomItem : fullScreenBottomIcons) {
          if ((liveRoomModeData.liveRoomInfo != null
              && liveRoomModeData.liveRoomInfo.getLivePlayUrls().size() > 1) || !buttomItem.getTag()
              .equals(TAG_CLARITY)) {
            if (!needShowGiftButton && buttomItem.getTag().equals(TAG_GIFT)) {
              continue;
            }
            btmItems[i] = buttomItem;
            i++;
          }
        }
      } else {
        // CLARITY and GIFT are both skipped, leaving voice, barrage, scale and share in the four
        // slots.
        btmItems = new BottomItem[fullScreenBottomIcons.length - 2];
        int i = 0;
        for (BottomItem buttomItem : fullScreenBottomIcons) {
          if ((liveRoomModeData.liveRoomInfo != null
              && liveRoomModeData.liveRoomInfo.getLivePlayUrls().size() > 1) || !buttomItem.getTag()
              .equals(TAG_CLARITY)) {
            if (buttomItem.getTag().equals(TAG_GIFT) || buttomItem.getTag().equals(TAG_CLARITY)) {
              continue;
            }
            btmItems[i] = buttomItem;
            i++;
          }
        }
      }
    }
    // Walks right to left so that btmItems[i + 1] already has a view and an id when item i is
    // placed LEFT_OF it. The last item anchors to the parent's right edge.
    for (int i = btmItems.length - 1; i >= 0; i--) {
      BottomItem btmItem = btmItems[i];
      View view = null;
      RelativeLayout.LayoutParams layoutParams1 = null;
      // TextView items become 62x34 dp text pills. Clarity shows the current resolution's label;
      // the others show the string resource named by the item's default value.
      if (btmItem.getClassType().equals(TextView.class)) {
        view = new TextView(getContext());
        view.setBackgroundResource(ResUtil.getDrawable(getContext(), "bg_liveroom_input"));
        if (btmItem.getTag().equals(TAG_CLARITY)) {
          ((TextView) view).setText(Utils.getClarityValue(liveRoomModeData.liveStreamUrl.first,
              getContext()));
        } else {
          ((TextView) view)
              .setText(getContext().getResources()
                  .getString(ResUtil.getString(getContext(), btmItem.getDefaultValue())));
        }

        ((TextView) view).setTextColor(Color.parseColor("#FFFFFFFF"));
        ((TextView) view).setTextSize(16);
        ((TextView) view).setGravity(Gravity.CENTER);
        layoutParams1 = new RelativeLayout.LayoutParams(ViewUtil.dip2px(getContext(), 62),
            ViewUtil.dip2px(getContext(), 34));
        layoutParams1.bottomMargin = ViewUtil.dip2px(getContext(), 14);
      } else if (btmItem.getClassType().equals(ImageView.class)) {
        // ImageView items become 38x38 dp icons from the drawable named by the item's default
        // value.
        view = new ImageView(getContext());
        ((ImageView) view)
            .setImageResource(ResUtil.getDrawable(getContext(), btmItem.getDefaultValue()));
        layoutParams1 = new RelativeLayout.LayoutParams(ViewUtil.dip2px(getContext(), 38),
            ViewUtil.dip2px(getContext(), 38));
        layoutParams1.bottomMargin = ViewUtil.dip2px(getContext(), 12);
      }

      if (view != null) {
        // Every button except the rightmost gets a 12 dp gap to its right neighbour; the rightmost
        // sits 10 dp from the edge.
        if (i + 1 <= btmItems.length - 1) {
          layoutParams1.rightMargin = ViewUtil.dip2px(getContext(), 12);
          layoutParams1.addRule(RelativeLayout.LEFT_OF, btmItems[i + 1].getView().getId());
        } else {
          layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
          layoutParams1.rightMargin = ViewUtil.dip2px(getContext(), 10);
        }
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // A generated id is needed because RelativeLayout rules refer to siblings by id, including
        // the input's rule below.
        view.setId(ViewUtil.generateViewId());
        view.setTag(btmItem.getTag());
        view.setOnClickListener(this);
        // The view is stored on the shared BottomItem, so the array entries point at live views
        // until cleanBottomView clears them.
        btmItem.setView(view);
        bottomLly.addView(view, layoutParams1);
        bottomViewList.add(btmItem);
      }
    }

    // The input field stretches up to the leftmost button, btmItems[0], which was placed last.
    RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) inputEdit
        .getLayoutParams();
    layoutParams1.addRule(RelativeLayout.LEFT_OF, btmItems[0].getView().getId());
  }


  ImageLoader imageLoader;

  /**
   * Dispatches by the clicked view's string tag. Several branches cancel the pending auto-hide so
   * the overlay stays while the user acts.
   */
  @Override
  public void onClick(View view) {
    String viewTag = (String) view.getTag();
    switch (viewTag) {
      case TAG_VOICE: {
        if (sdkDefaultLiveRoomListener != null) {
          sdkDefaultLiveRoomListener.getMainThreadHandler().removeCallbacks(hideAllComponetRunnable);
          // Hands over to mode 1 through the listener; this view reports mode 0 from
          // getCurrentMode.
          sdkDefaultLiveRoomListener.switchMode(MODE_VOICE);
        }
        LiveRoomReport.report("wwp_voice", null);
      }
      break;
      case TAG_CLARITY: {
        if (liveRoomModeData.liveStreamUrl != null) {
          // A popup opens only if the last one was dismissed more than 200 ms ago, so a tap that
          // dismissed the popup does not reopen it at once.
          if (System.currentTimeMillis() - popupWindowLastHideTime > 200) {
            PopupMenuWindow popupMenuWindow = new PopupMenuWindow(getContext(),
                Utils.getSupportClarity(liveRoomModeData.liveRoomInfo, getContext()),
                liveRoomModeData.liveStreamUrl.first, new PopupMenuWindow.MenuItemClickListener() {
              @Override
              public void onClick(
                  Pair<ILivePlaySDK.ResolutionType, String> resolutionTypeStringPair) {
                // Stores the chosen resolution with its URL list, rebuilds the row so the clarity
                // label changes, and reloads the video from that list.
                liveRoomModeData.liveStreamUrl = Pair.create(resolutionTypeStringPair.first,
                    liveRoomModeData.liveRoomInfo.getLivePlayUrls()
                        .get(resolutionTypeStringPair.first));
                initBottomIv(isFullScreen);
                myVideoView.reload(liveRoomModeData.liveRoomInfo.getLivePlayUrls()
                    .get(resolutionTypeStringPair.first));
                Map<String, String> params = new HashMap<>();
                params.put("clarity", LiveRoomReport
                    .getClarity(resolutionTypeStringPair.first.getName()));
                LiveRoomReport.report("wwp_clarity", params);
              }
            });
            popupMenuWindow.show(view, ViewUtil.dip2px(getContext(), 7.15f));
            // Dismissal records the time used by the 200 ms check. It also re-arms the auto-hide,
            // which is cancelled just below while the popup is open.
            popupMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
              @Override
              public void onDismiss() {
                popupWindowLastHideTime = System.currentTimeMillis();
                if (sdkDefaultLiveRoomListener != null) {
                  sdkDefaultLiveRoomListener.getMainThreadHandler()
                      .postDelayed(hideAllComponetRunnable,
                          HIDE_ALL_COMPONETE_TIME);
                }
              }
            });
            if (sdkDefaultLiveRoomListener != null) {
              sdkDefaultLiveRoomListener.getMainThreadHandler()
                  .removeCallbacks(hideAllComponetRunnable);
            }
          }
        }
      }
      break;
      case TAG_GIFT: {
        mGiftPanelView.show(this);
      }
      break;
      case TAG_BARRAGE:
        onBarrageItemClick();
        break;
      // Reached from onTouch, which calls onClick(bottomLly) for a single tap.
      case TAG_ROOM:
        if (mGiftPanelView != null && mGiftPanelView.isShown()) {
          mGiftPanelView.hide();
        }
        break;
      case TAG_INPUT:
        if (sdkDefaultLiveRoomListener != null) {
          sdkDefaultLiveRoomListener.getMainThreadHandler().removeCallbacks(hideAllComponetRunnable);
        }
        break;
      case TAG_SCALE: {
        onScaleItemClick();
        Map<String, String> params = new HashMap<>();
        // isFullScreen has already flipped here, so state 1 means the tap shrank the view and 0
        // means it enlarged it.
        params.put("state", isFullScreen ? "0" : "1");
        LiveRoomReport.report("wwp_scale", params);
      }
      break;
      case TAG_SHARE: {
        onShareItemClick();
        LiveRoomReport.report("wwp_share", null);

      }
      break;
      // Closing reports wwp_exit with state 0; showEndLiveView reports the same event with state
      // 1.
      case TAG_CLOSE: {
        if (sdkDefaultLiveRoomListener != null) {
          sdkDefaultLiveRoomListener.close();
        }
        Map<String, String> params = new HashMap<>();
        params.put("state", "0");
        LiveRoomReport.report("wwp_exit", params);
      }
      break;
      default:
        break;
    }
  }


  /**
   * All touches go to onTouch, which returns true so this view keeps receiving the move and up
   * events of a gesture.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return this.onTouch(this, event);
  }

  /**
   * Builds the presenter from the listener and starts the first five-second auto-hide countdown.
   */
  @Override
  public void setSdkDefaultLiveRoomListener(SdkDefaultLiveRoomListener sdkDefaultLiveRoomListener) {
    this.sdkDefaultLiveRoomListener = sdkDefaultLiveRoomListener;
    liveRoomPresenter = new LiveRoomPresenter(sdkDefaultLiveRoomListener);
    if (sdkDefaultLiveRoomListener != null) {
      sdkDefaultLiveRoomListener.getMainThreadHandler()
          .postDelayed(hideAllComponetRunnable,
              HIDE_ALL_COMPONETE_TIME);
    }
  }

  /**
   * Frees the player, texture layer, image loader, combo handler and gift panel, then drops
   * listeners and widget references and removes all children. Animation callbacks check
   * liveTextureView for null, so a frame running after this returns early.
   */
  @Override
  public void release(boolean destroyRoom) {
    myVideoView.release(destroyRoom);
    myVideoView = null;

    if (liveTextureView != null) {
      liveTextureView.release();
      liveTextureView = null;
    }

    if (imageLoader != null) {
      imageLoader.release();
      imageLoader = null;
    }
    if (mComboHandler != null) {
      mComboHandler.onRelease();
      mComboHandler = null;
    }
    if (mGiftPanelView != null) {
      mGiftPanelView.setGiftClickListener(null);
      mGiftPanelView.setOnStateChangeListener(null);
      mGiftPanelView.onRelease();
      mGiftPanelView = null;
    }
    inputEdit.setOnEditorActionListener(null);
    ViewUtil.hideSoftKeyBoard(getContext(), inputEdit);
    closeIv.setOnClickListener(null);
    // Runs before bottomLly is nulled because it removes the buttons from it.
    cleanBottomView();
    inputEdit = null;
    nameTv = null;
    headerContent = null;
    likeCountTv = null;
    closeIv = null;
    watcherTv = null;
    kwaiWaterTv = null;
    bottomLly = null;
    fullScreenBottomIcons = null;
    smallScreenBottomIcons = null;
    try {
      removeAllViews();
    } catch (Exception e) {
      //   ignore
    }
  }

  /**
   * Flips the shared hideBarrage flag and swaps the icon. It then hides or shows the layer keyed
   * by FlyBarrageHandler's class name and reports state 1 when barrage is now hidden.
   */
  public void onBarrageItemClick() {
    liveRoomModeData.hideBarrage = !liveRoomModeData.hideBarrage;
    View imageView = findViewWithTag(TAG_BARRAGE);
    if (imageView != null) {
      ((ImageView) imageView).setImageResource(
          ResUtil.getDrawable(getContext(),
              liveRoomModeData.hideBarrage ? "live_icon_barrageoff_black_xl_normal"
                  : "live_icon_barrageon_black_xl_normal"));
    }
    liveTextureView.hideView(FlyBarrageHandler.class.getName(), liveRoomModeData.hideBarrage);
    Map<String, String> params = new HashMap<>();
    params.put("state", liveRoomModeData.hideBarrage ? "1" : "0");
    LiveRoomReport.report("wwp_barrage", params);
  }

  /**
   * Only acts when small, because onScaleItemClick toggles the mode rather than setting it.
   */
  public void changeToFull() {
    if (!isFullScreen) {
      onScaleItemClick();
    }
  }

  /**
   * Toggles between full screen and a 230x130 dp window; the order of steps differs between the
   * two directions.
   */
  public void onScaleItemClick() {
    if (isFullScreen) {
      // Shrinking places the window at lastDragPosition, the spot where the last drag left it,
      // hides the overlays and pauses the texture layer. initBottomIv receives !isFullScreen
      // before the flip, which is the new mode (false), so the small icon set is built.
      FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) this
          .getLayoutParams();
      layoutParams1.width = ViewUtil.dip2px(getContext(), 230);
      layoutParams1.height = ViewUtil.dip2px(getContext(), 130);
      layoutParams1.leftMargin = lastDragPosition[0];
      layoutParams1.topMargin = lastDragPosition[1];
      this.setLayoutParams(layoutParams1);
      this.setPadding(1, 1, 1, 1);

      kwaiWaterTv.setVisibility(GONE);
      headerContent.setVisibility(GONE);
      inputEdit.setVisibility(GONE);
      watcherTv.setVisibility(GONE);
      myVideoView.toSmall(layoutParams1.width, layoutParams1.height);
      liveTextureView.setVisibility(View.GONE);
      liveTextureView.onPause();
      initBottomIv(!isFullScreen);

      isFullScreen = !isFullScreen;
      // The combo handler gets the mode after the flip in both branches.
      mComboHandler.onScale(isFullScreen);
      if (sdkDefaultLiveRoomListener != null) {
        // The auto-hide stays cancelled while small, because hideAllComponent does nothing outside
        // full screen.
        sdkDefaultLiveRoomListener.getMainThreadHandler()
            .removeCallbacks(hideAllComponetRunnable);
        sdkDefaultLiveRoomListener.fixFullScreen(true);
      }
    } else {
      FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) this
          .getLayoutParams();
      layoutParams1.width = ViewGroup.LayoutParams.MATCH_PARENT;
      layoutParams1.height = ViewGroup.LayoutParams.MATCH_PARENT;
      layoutParams1.leftMargin = 0;
      layoutParams1.topMargin = 0;
      this.setLayoutParams(layoutParams1);
      this.setPadding(0, 0, 0, 0);
      // If the stream has ended, the overlays stay hidden and the end page is added instead. The
      // flip happens first so showEndLiveView takes its full-screen branch.
      if (liveRoomModeData.liveRoomEndInfo == null) {
        kwaiWaterTv.setVisibility(VISIBLE);
        headerContent.setVisibility(VISIBLE);
        inputEdit.setVisibility(VISIBLE);
        watcherTv.setVisibility(VISIBLE);
        liveTextureView.setVisibility(View.VISIBLE);
        myVideoView.toFull();
        liveTextureView.onResume();
        initBottomIv(!isFullScreen);
        isFullScreen = !isFullScreen;
      } else {
        isFullScreen = !isFullScreen;
        showEndLiveView(liveRoomModeData.liveRoomEndInfo);
      }
      mComboHandler.onScale(isFullScreen);

      if (sdkDefaultLiveRoomListener != null) {
        sdkDefaultLiveRoomListener.getMainThreadHandler().postDelayed(hideAllComponetRunnable,
            HIDE_ALL_COMPONETE_TIME);
        sdkDefaultLiveRoomListener.fixFullScreen(false);
      }
    }
    // ViewManager is told the resulting mode after every toggle.
    ViewManager.getInstance().update(this, isFullScreen);
  }


  /**
   * Draws the anchor avatar if the widget still exists and registers the bitmap with the loader
   * while the loader is alive. A failed load leaves the header image unchanged.
   */
  private ImageLoader.BitmapCallback headerCallBack = new ImageLoader.BitmapCallback() {
    @Override
    public void onFinish(Bitmap bitmap) {
      if (headerIv != null) {
        headerIv.setImageBitmap(bitmap);
      }
      if (imageLoader != null) {
        imageLoader.addRefrence(bitmap);
      }
    }

    @Override
    public void onFaild() {

    }
  };

  /**
   * Shared room state; getAllData hands it out so that another view can be built from it.
   */
  LiveRoomModeData liveRoomModeData = new LiveRoomModeData();

  /**
   * Stores room info and picks a stream through Utils.getLiveUrl, passing the previously chosen
   * resolution. It rebuilds the row because clarity depends on the resolution count, then loads
   * the anchor avatar and name.
   */
  @Override
  public void onRoomInfoUpdate(final RoomHandler.LiveRoomInfo liveRoomInfo) {
    liveRoomModeData.liveRoomInfo = liveRoomInfo;
    if (liveRoomInfo != null) {
      LinkedHashMap<ILivePlaySDK.ResolutionType, List<CDNUrl>> results = liveRoomInfo
          .getLivePlayUrls();
      liveRoomModeData.liveStreamUrl = Utils.getLiveUrl(results,
          liveRoomModeData.liveStreamUrl == null ? null : liveRoomModeData.liveStreamUrl.first);
      initBottomIv(isFullScreen);
      // With a carried-over player adapter, the video view was already initialised with its URLs
      // in init, so no reload happens.
      if (liveRoomModeData.liveStreamUrl != null && myVideoView != null
          && liveRoomModeData.ijkPlayerAdapter == null) {
        myVideoView.reload(liveRoomModeData.liveStreamUrl.second);
      }
      UserInfo user = liveRoomInfo.getAuthorInfo();
      if (user != null) {
        String headUrl = user.mHeadUrl;
        imageLoader.getBitmap(headUrl, true, headerCallBack);
        nameTv.setText(user.mName);

        // Saves the anchor id and stream id for later reports.
        LiveRoomReport.saveLiveInfo(user.mKwaiId, liveRoomInfo.getLiveStreamId());
      }
    }
  }

  /**
   * Pushes the gifts and the listener's lastCount into the panel, then enables the gift button.
   * The rebuild is posted so it runs on the view's thread after this callback returns.
   */
  @Override
  public void onGiftUpdate(List<Gift> gift) {
    liveRoomModeData.giftList = gift;
    mGiftPanelView.updateGift(gift);
    if (sdkDefaultLiveRoomListener != null) {
      onUserInfoChange(String.valueOf(sdkDefaultLiveRoomListener.lastCount));
    }
    needShowGiftButton = true;
    post(new Runnable() {
      @Override
      public void run() {
        initBottomIv(isFullScreen);
      }
    });
  }

  @Override
  public void onAudienceCountChanged(long watcherCount) {
    // Kept in the mode data so a view built from getAllData can replay it in init.
    liveRoomModeData.watchCount = watcherCount;
    watcherTv.setText(String.valueOf(watcherCount));
  }

  @Override
  public void onLikeCountChanged(long likeCount, String displayLikeCount) {
    liveRoomModeData.likeCount = likeCount;
    // Both raw and display counts are kept for replay; only the display string is shown.
    liveRoomModeData.displayLikeCount = displayLikeCount;
    likeCountTv.setText(displayLikeCount);
  }

  /**
   * Posted to the view's thread. The panel may have been released by the time it runs, hence the
   * null check.
   */
  @Override
  public void onUserInfoChange(final String data) {

    post(new Runnable() {
      @Override
      public void run() {
        if (mGiftPanelView != null) {
          mGiftPanelView.updateCoinCount("" + data);
        }
      }
    });
  }

  @Override
  public void onShowGift(Gift gift, int count) {
    // Ignored until a listener has created the presenter.
    if (liveRoomPresenter != null) {
      liveRoomPresenter.onShowGift(gift, count);
    }
  }

  /**
   * After notifying the listener, share also shrinks a full-screen view.
   */
  private void onShareItemClick() {
    if (sdkDefaultLiveRoomListener != null) {
      sdkDefaultLiveRoomListener.onShareClick();
    }
    if (isFullScreen) {
      onScaleItemClick();
    }
  }

  private void onSendCommentClick(String data) {
    if (liveRoomPresenter != null) {
      liveRoomPresenter.onSendCommentClick(data);
    }
    LiveRoomReport.report("wwp_comment", null);
  }

  private GiftPanelView mGiftPanelView;

  /**
   * Always 0; voice mode is selected through switchMode(1) instead.
   */
  @Override
  public int getCurrentMode() {
    return MODE_VIDEO;
  }

  private ComboHandler mComboHandler;

  /**
   * After each layout, gives the floating layer a start point centred on the rightmost button, for
   * a 52 dp wide item placed one button height above it. Example at 3x density: a button at left
   * 900 with width 114 gives 900 + 57 - 78 = 879.
   */
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    if (bottomViewList != null && bottomViewList.size() > 0) {
      BottomItem bottomItem = bottomViewList.get(0);
      View view = bottomItem.getView();
      int leftM =
          view.getLeft() + view.getMeasuredWidth() / 2 - ViewUtil.dip2px(getContext(), 52) / 2;
      int topM = view.getTop() - view.getHeight();
      liveTextureView.getViewHandler().setStartPosition(imageLoader, new int[]{leftM, topM});
    }

  }

  /**
   * Records the end info so a later return to full screen shows it again. Full screen adds the end
   * page over everything, preferring author info from room info over the end data's. Small mode
   * only lays a centred text over the video.
   */
  @Override
  public void showEndLiveView(RoomHandler.LiveRoomEndInfo data) {
    liveRoomModeData.liveRoomEndInfo = data;
    if (isFullScreen) {
      EndLiveView live = (EndLiveView) LayoutInflater.from(getContext())
          .inflate(ResUtil.getLayout(getContext(), "view_live_room_end"), null, false);
      addView(live, new FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT));
      RoomHandler.LiveRoomInfo liveRoomInfo = null;
      if (liveRoomModeData.liveRoomInfo != null) {
        liveRoomInfo = liveRoomModeData.liveRoomInfo;
      }
      live.setEndRoomInfo(imageLoader,
          liveRoomInfo != null && liveRoomInfo.getAuthorInfo() != null ? liveRoomInfo
              .getAuthorInfo() : data.getAuthorInfo(),
          data);
      // The end page's close button releases through the listener rather than calling close.
      live.setCloseListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          //结束直播
          if (sdkDefaultLiveRoomListener != null) {
            sdkDefaultLiveRoomListener.release();
          }
        }
      });
    } else {
      TextView tv = new TextView(getContext());
      tv.setBackgroundResource(ResUtil.getDrawable(getContext(), "game_live_default_bg"));
      tv.setText(
          getContext().getResources().getString(ResUtil.getString(getContext(), "liveroom_live_end")));
      tv.setGravity(Gravity.CENTER);
      tv.setTextSize(25);
      FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      myVideoView.addView(tv, layoutParams1);
    }
    Map<String, String> params = new HashMap<>();
    params.put("state", "1");
    LiveRoomReport.report("wwp_exit", params);
  }

  @Override
  public void showAnchorLeaveReason(String reason) {
    // Shows the reason in a toast attached to this view, with 3000 as its duration argument.
    new LiveToast(getContext(), LiveRoomView.this, reason, 3000);

  }

  @Override
  public void showAnchorResume(String reason) {
    new LiveToast(getContext(), LiveRoomView.this, reason, 3000);
  }

  @Override
  public View toView() {
    return this;
  }

  /**
   * Stores the current player in the mode data before returning it, so another view's constructor
   * can reuse it through ijkPlayerAdapter.
   */
  @Override
  public LiveRoomModeData getAllData() {
    liveRoomModeData.ijkPlayerAdapter = myVideoView.getIjkPlayer();
    return liveRoomModeData;
  }

  /**
   * Set when the clarity popup closes and read by the 200 ms reopen check.
   */
  long popupWindowLastHideTime;// 最后一次隐藏的时间

  int lastX;
  int lastY;
  long downTime;
  /**
   * Static, so the small window reopens where any instance was last dragged. It starts 10 dp from
   * the left at the top.
   */
  public static int[] lastDragPosition = new int[]{ViewUtil.dip2px(LiveRoomApi.getInstance().getContext(), 10), 0};

  /**
   * Handles like double taps, the delayed single-tap toggle and dragging of the small window, and
   * consumes every event.
   */
  public boolean onTouch(final View v, MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // Raw screen coordinates, so the offsets are unaffected by this view moving during a drag.
        lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
        lastY = (int) event.getRawY();
        // A second down within 300 ms of the previous one, in full screen, counts as a double tap
        // and sends a like. The very first down has no earlier time, so it never counts.
        if (downTime != 0) {
          isDoubleClick = (isFullScreen && System.currentTimeMillis() - downTime < 300);
        } else {
          isDoubleClick = false;
        }
        if (isDoubleClick) {
          liveRoomPresenter.onSendLike();
        }
        downTime = System.currentTimeMillis();
        break;
      case MotionEvent.ACTION_UP:
         // The single-tap action is delayed 300 ms and reads isDoubleClick only when it runs. If a
         // second tap lands within that window, the first tap's action is skipped and only the
         // like happens. A single tap closes the gift panel through TAG_ROOM and toggles the
         // overlay.
         postDelayed(new Runnable() {
           @Override
           public void run() {
             if (!isFullScreen || isDoubleClick || liveTextureView == null) {
               return;
             }
             onClick(bottomLly);
             if (isHide) {
               showAllComponent();
             } else {
               hideAllComponent();
             }
           }
         }, 300);


        break;
      case MotionEvent.ACTION_MOVE:
        // Drags only in small mode and only once 100 ms have passed since the down, so a quick tap
        // does not move the window.
        if (System.currentTimeMillis() - downTime > 100 && !isFullScreen) {
          int dx = (int) event.getRawX() - lastX;
          int dy = (int) event.getRawY() - lastY;
          int top = v.getTop() + dy;
          int left = v.getLeft() + dx;
          // Clamps to the decor view. Example: a decor width of 1080 and a view width of 690 allow
          // left values from 0 to 390, so a computed left of 500 becomes 390.
          if (top <= 0) {
            top = 0;
          }
          if (top >= sdkDefaultLiveRoomListener.getDecorViewHeight() - getHeight()) {
            top = sdkDefaultLiveRoomListener.getDecorViewHeight() - getHeight();
          }
          if (left >= sdkDefaultLiveRoomListener.getDecorViewWidth() - getWidth()) {
            left = sdkDefaultLiveRoomListener.getDecorViewWidth() - getWidth();
          }
          if (left <= 0) {
            left = 0;
          }

          // The new params carry only size and margins, and the final spot is kept in
          // lastDragPosition for the next shrink.
          FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(v.getWidth(),
              v.getHeight());
          layoutParams.leftMargin = left;
          layoutParams.topMargin = top;
          v.setLayoutParams(layoutParams);
          v.postInvalidate();
          // Resetting the last point makes each move event apply only its own delta.
          lastX = (int) event.getRawX();
          lastY = (int) event.getRawY();

          lastDragPosition[0] = left;
          lastDragPosition[1] = top;
        }
        break;
      default:
        break;
    }
    return true;
  }

  /**
   * Read by the delayed single-tap runnable when it runs.
   */
  boolean isDoubleClick = false;
  /**
   * True while showAllComponent's animation runs; it blocks a second show from starting.
   */
  boolean isTranslationing = false;


  /**
   * 点击屏幕隐藏所有
   */
  boolean isHide = false;

  /**
   * Full screen only. Over 300 ms it slides the button row and input down by the distance from the
   * input's top to the bottom, and the header, watcher count and close button up past their top
   * edge. At the end it hides the StarViewHandler layer.
   */
  public void hideAllComponent() {
    if (isFullScreen) {
      isHide = true;
      if (sdkDefaultLiveRoomListener != null) {
        sdkDefaultLiveRoomListener.getMainThreadHandler().removeCallbacks(hideAllComponetRunnable);
      }
      ValueAnimator hideAnimator = ValueAnimator.ofFloat(0, 1);
      hideAnimator.setDuration(300);
      hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
          if (liveTextureView == null) {
            return;
          }
          float currentV = valueAnimator.getAnimatedFraction();
          for (BottomItem bottomItem : bottomViewList) {
            View view = bottomItem.getView();
            // Example: a view height of 1080 and an input top of 960 give 120 px, so at fraction
            // 0.5 each button sits 60 px lower.
            float tempV = getHeight() - inputEdit.getTop();
            view.setTranslationY(tempV * currentV);
          }
          float tempV1 = getHeight() - inputEdit.getTop();
          inputEdit.setTranslationY(tempV1 * currentV);
          float tempV2 = headerContent.getHeight() + headerContent.getTop();
          headerContent.setTranslationY(-tempV2 * currentV);
          float tempV3 = watcherTv.getHeight() + watcherTv.getTop();
          watcherTv.setTranslationY(-tempV3 * currentV);

          float tempV4 = headerContent.getHeight() + headerContent.getTop();
          // The close button uses the header's distance so it leaves together with the header.
          closeIv.setTranslationY(-tempV4 * currentV);


          if (currentV == 1) {
            liveTextureView.hideView(StarViewHandler.class.getName(), true);
          }
        }
      });
      hideAnimator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          // If the view shrank during the slide, the small icon set is rebuilt as fresh views
          // without offsets and the close button is put back.
          if (!isFullScreen) {
            initBottomIv(false);
            closeIv.setTranslationY(0);
          }
        }
      });
      hideAnimator.start();
    }
  }

  /**
   * Runs only while the input is still offset, meaning the overlay is hidden or partly hidden, and
   * when no show is already running. It plays the hide offsets back to zero.
   */
  public void showAllComponent() {
    if (inputEdit.getTranslationY() != 0 && !isTranslationing) {
      isHide = false;
      if (sdkDefaultLiveRoomListener != null) {
        sdkDefaultLiveRoomListener.getMainThreadHandler().removeCallbacks(hideAllComponetRunnable);
      }
      ValueAnimator showAnimator = ValueAnimator.ofFloat(0, 1);
      showAnimator.setDuration(300);
      showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
          if (liveTextureView == null) {
            return;
          }
          float currentV = valueAnimator.getAnimatedFraction();
          for (BottomItem bottomItem : bottomViewList) {
            View view = bottomItem.getView();
            float tempV = getHeight() - inputEdit.getTop();
            view.setTranslationY(tempV - tempV * currentV);
          }
          float tempV1 = getHeight() - inputEdit.getTop();
          inputEdit.setTranslationY(tempV1 - tempV1 * currentV);
          float tempV2 = headerContent.getHeight() + headerContent.getTop();
          headerContent.setTranslationY(-(tempV2 - tempV2 * currentV));
          float tempV3 = watcherTv.getHeight() + watcherTv.getTop();
          watcherTv.setTranslationY(-(tempV3 - tempV3 * currentV));

          // The close button is moved only if it is still displaced, because hideAllComponent's
          // end listener may already have reset it.
          if (closeIv.getTop() != closeIv.getY()) {
            float tempV4 = headerContent.getHeight() + headerContent.getTop();
            closeIv.setTranslationY(-(tempV4 - tempV4 * currentV));
          }
          isTranslationing = true;
          // At the end the auto-hide countdown restarts and the StarViewHandler layer is shown
          // again.
          if (currentV == 1) {
            isTranslationing = false;
            if (sdkDefaultLiveRoomListener != null) {
              sdkDefaultLiveRoomListener.getMainThreadHandler().postDelayed(hideAllComponetRunnable,
                  HIDE_ALL_COMPONETE_TIME);
            }
            liveTextureView.hideView(StarViewHandler.class.getName(), false);
          }
        }
      });
      showAnimator.start();
    }
  }

  /**
   * One instance is both posted with HIDE_ALL_COMPONETE_TIME and passed to removeCallbacks, so
   * cancelling and re-arming always refer to the same task.
   */
  private Runnable hideAllComponetRunnable = new Runnable() {
    @Override
    public void run() {
      hideAllComponent();
    }
  };


}
