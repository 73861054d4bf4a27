/*
 * Builds a square drawable that tiles the avatars of up to four family members, or name tiles,
 * inside a circle. setFamilyMember and setFamilyMembers replace the member list, cancel pending
 * Volley requests and start a load for each shown index. Each bitmap that arrives is scaled on a
 * background executor by PutScaledBitmap and stored in mAvatarArray under its member index, then
 * invalidateSelf triggers a redraw. draw splits the clip bounds into halves or quarters and fills
 * each tile with a bitmap or a coloured name tile. It then erases everything outside the circle,
 * plus the divider bands, with sClearPaint. Sizes, paints and bitmaps held in static fields are
 * shared by all instances and loaded by the first constructor.
 */
package com.miritec.android.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.SparseArray;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.belroria.android.friendlocator.R;
import com.miritec.android.AppExecutors;
import com.miritec.android.network.ImageLoaderProvider;
import com.miritec.android.models.gson.FamilyMember;
import com.miritec.android.utils.DensityUtils;
import com.miritec.utils360.PartnerPremiumFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws up to four member avatars (or their first names) clipped into a circle.
 */
public class RoundAvatarDrawable extends Drawable {
  /**
   * Caps the tiles: loadImages and draw ignore members past this index.
   */
  public static final int MAX_AVATARS_DISPLAYED = 4;
  /**
   * Seven colours, picked in draw by mPosition modulo the array length.
   */
  private static final int[] sNameBackgroundColors =  {Color.parseColor("#FFAD70"), Color.parseColor("#FF7670"), Color.parseColor("#B970FF"), Color.parseColor("#FF9470"), Color.parseColor("#7B70FF"), Color.parseColor("#FF70A9"), Color.parseColor("#E070FF")};
  private static final int sOffColor = Color.parseColor("#929393");

  private static Bitmap sDefaultAvatar;

  private static int sAvatarSize;
  private static int sDividerHalfSize;
  private static int sMinimumNameTextSize;

  private final TextPaint mNamePaint;
  private final Paint mNameBackgroundPaint;

  private final Handler mMainHandler;

  private static Paint sClearPaint;

  private static Bitmap sSelectedBitmap;

  protected List<FamilyMember> mMemberList;
  /**
   * Maps member index to a scaled bitmap. A null entry means no image yet, or no avatar.
   */
  private SparseArray<Bitmap> mAvatarArray;

  private final Rect mSrcRect;
  private final RectF mDstRect;
  private final Path mCirclePath;

  private boolean mIsSelected;
  private int mPosition;

  private Paint mSelectedPaint;
  private Paint mColorFilterPaint;

  private String mNameText;
  private boolean mShowName;
  private boolean mIsOff;

  protected final Context mContext;
  ImageLoader mImageLoader;
  boolean mIsLoaded;
  /**
   * Volley containers by member index, kept so requests can be cancelled when the member list is
   * replaced.
   */
  SparseArray<ImageLoader.ImageContainer> mImageContainerArray;


  public RoundAvatarDrawable(Context context) {
    mContext = context;
    // Image requests are posted through this handler to the main looper.
    mMainHandler = new Handler(mContext.getMainLooper());
    mIsLoaded = false;
    mAvatarArray = new SparseArray<Bitmap>();
    mImageContainerArray = new SparseArray<ImageLoader.ImageContainer>();
    mSrcRect = new Rect();
    mDstRect = new RectF();
    mCirclePath = new Path();

    Resources res = mContext.getResources();
    mNamePaint = new TextPaint();
    mNamePaint.setAntiAlias(true);
    mNamePaint.setColor(Color.WHITE);
    mNamePaint.setTextAlign(Paint.Align.CENTER);
    mNamePaint.setTextSize(res.getDimensionPixelSize(R.dimen.grape_map_avatar_text_maximum));
    mNamePaint.setTypeface(Typeface.SERIF);

    mNameBackgroundPaint = new Paint();

    loadResources(res);

    mImageLoader = ImageLoaderProvider.getImageLoader(mContext);

    mSelectedPaint = new Paint();
    mSelectedPaint.setColor(res.getColor(R.color.grape_primary));
    mSelectedPaint.setAlpha(128);

    mColorFilterPaint = null;

    // Uses the static sAvatarSize that loadResources set just above.
    setBounds(0, 0, getIntrinsicWidth(), getIntrinsicHeight());
    mShowName = true;
    mIsOff = false;
  }

  // Loads the shared static resources only once.
  protected void loadResources(Resources res) {
    // The static fields are set once. If a decode returns null, the next instance loads them all
    // again.
    if (!hasLoadedResources()) {
      sAvatarSize = res.getDimensionPixelSize(R.dimen.grape_map_avatar);
      sDividerHalfSize = res.getDimensionPixelSize(R.dimen.grape_avatar_divider) / 2;

      sClearPaint = new Paint();
      sClearPaint.setAntiAlias(true);
      sClearPaint.setStyle(Paint.Style.FILL);
      // From HONEYCOMB on, CLEAR erases the pixels to transparent. Older versions paint opaque
      // white with SRC instead.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        sClearPaint.setColor(Color.BLACK);
        sClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
      } else {
        sClearPaint.setColor(Color.WHITE);
        sClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
      }

      sMinimumNameTextSize = res.getDimensionPixelSize(R.dimen.grape_map_avatar_text_minimum);

      sSelectedBitmap = BitmapFactory.decodeResource(res, R.drawable.messaging_avatar_selection_checkmark);

      sDefaultAvatar = BitmapFactory.decodeResource(res, R.drawable.img_pillar_no_avatar);
    }
  }

  // Resources count as loaded once the selection bitmap has been decoded.
  protected boolean hasLoadedResources() {
    return sSelectedBitmap != null;
  }

  public void setShowName(boolean shouldShow) {
    mShowName = shouldShow;
    invalidateSelf();
  }

  /**
   * A null member is ignored. The list is rebuilt only when the single stored member differs in
   * state, shareLocation, first name or avatar URL, so repeated calls with an equal member don't
   * cancel and restart the image load.
   */
  public void setFamilyMember(FamilyMember familyMember) {
    if (familyMember != null) {
      if (mMemberList == null || mMemberList.size() != 1
          || mMemberList.get(0) == null
          || mMemberList.get(0).getState() != familyMember.getState()
          || mMemberList.get(0).features.shareLocation != familyMember.features.shareLocation
          || !TextUtils.equals(mMemberList.get(0).firstName, familyMember.firstName)
          || !TextUtils.equals(mMemberList.get(0).avatar, familyMember.avatar)) {
        List<FamilyMember> familyMembers = new ArrayList<FamilyMember>();
        familyMembers.add(familyMember);
        setFamilyMembers(familyMembers);
        setPosition(familyMember.position);
      }
    }
  }

  public void setFamilyMembers(List<FamilyMember> familyMembers) {
    mMemberList = familyMembers;
    if (mMemberList != null && mMemberList.size() == 1) {
      FamilyMember familyMember = mMemberList.get(0);
      // Off means the member is non-null, is not the current user and is STALE. Lists of any other
      // size are never off.
      mIsOff = (familyMember != null) && !familyMember.isCurrentUser(mContext) && familyMember.getState() == FamilyMember.State.STALE;
    } else {
      mIsOff = false;
    }

    // Every pending request is cancelled before new loads start. Otherwise a late response could
    // write into an index that now belongs to another member.
    if (mImageContainerArray != null) {
      for (int i = 0; i < mImageContainerArray.size(); i ++) {
        ImageLoader.ImageContainer container = mImageContainerArray.valueAt(i);
        if (container != null) {
          container.cancelRequest();
        }
      }
      mImageContainerArray.clear();
    }
    mIsLoaded = false;
    loadImages();
  }

  public void setPosition(int position) {
    // For example, position 9 with seven colours gives 9 % 7 = 2, the third colour.
    mPosition = position;
    invalidateSelf();
  }

  @Override
  public void setAlpha(int alpha) {
  }

  @Override
  public void setColorFilter(ColorFilter cf) {
    // A null filter removes the filter paint.
    if (cf != null) {
      // The filter paint is used only for member bitmaps; the default avatar is drawn without it.
      mColorFilterPaint = new Paint();
      mColorFilterPaint.setColorFilter(cf);
    } else {
      mColorFilterPaint = null;
    }
  }

  public void setSelected(boolean isSelected) {
    mIsSelected = isSelected;
    setBounds(0, 0, getIntrinsicWidth(), getIntrinsicHeight());
    invalidateSelf();
  }

  public boolean isSelected() {
    return mIsSelected;
  }

  public boolean isLoaded() {
    return mIsLoaded;
  }

  private void loadImages() {
    // With a null or empty list no load starts and mIsLoaded stays false.
    if (mMemberList == null || mMemberList.size() == 0) {
      return;
    }

    for (int i = 0; i < Math.min(MAX_AVATARS_DISPLAYED, mMemberList.size()); i++) {
      loadImage(i);
    }
  }

  private void loadImage(final int index) {
    final FamilyMember familyMember = mMemberList.get(index);
    ImageLoader.ImageContainer container = mImageContainerArray.get(index);
    // Clears the old bitmap, so draw shows a name tile until the new one arrives.
    putAvatar(index, null);

    // With no avatar URL the slot counts as loaded at once, and draw shows the name or the default
    // avatar.
    if (familyMember == null || TextUtils.isEmpty(familyMember.avatar)) {
      if (container != null) {
        container.cancelRequest();
        mImageContainerArray.remove(index);
      }
      mIsLoaded = true;
      invalidateSelf();
      return;
    }

    // A stored container for the same URL means the request is already made, so none is started.
    if (container != null && container.getRequestUrl() != null) {
      if (container.getRequestUrl().equals(familyMember.avatar)) {
        return;
      } else {
        container.cancelRequest();
      }
    }

    // The image request is started from the main thread.
    mMainHandler.post(new Runnable() {
      @Override
      public void run() {
        // Volley can call onResponse synchronously from its cache, with isImmediate true, before
        // get returns. The container is stored only afterwards.
        ImageLoader.ImageContainer requestContainer = mImageLoader.get(familyMember.avatar, new ImageLoader.ImageListener() {
          @Override
          public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            // Only an immediate answer without a bitmap is still loading.
            boolean isComplete = !isImmediate || response.getBitmap() != null;
            if (isComplete) {
              mIsLoaded = true;
            }
            Bitmap bitmap = response.getBitmap() != null ? response.getBitmap() : null;
            putAvatar(index, bitmap);
          }

          @Override
          public void onErrorResponse(VolleyError volleyError) {
            mIsLoaded = true;
            putAvatar(index, null);
          }
        });
        mImageContainerArray.put(index, requestContainer);
      }
    });
  }

  /**
   * A null bitmap is stored at once. A non-null one is scaled on the AppExecutors executor and
   * stored later on the main thread.
   */
  final void putAvatar(int aMemberIndex, Bitmap aBitmap) {
    if (aBitmap == null) {
      mAvatarArray.put(aMemberIndex, null);
      invalidateSelf();
    } else {
      new PutScaledBitmap(aMemberIndex, aBitmap).executeOnExecutor(AppExecutors.getExecutor());
    }
  }

  /**
   * With an intrinsic size of 100, one or two members, or index 0 of three, give 100x100. Every
   * other tile, including all four of four members, gets 50x50.
   */
  private static Bitmap createScaledAvatarBitmap(Bitmap aBitmap, int aAvatarWidthAndHeight, int aAvatarCount, int aAvatarIndex) {
    int scaleFactor = 2;
    if (aBitmap == null || aAvatarWidthAndHeight <= 0) {
      return null;
    }

    if (aAvatarCount == 1 || aAvatarCount == 2 || (aAvatarCount == 3 && aAvatarIndex == 0)) {
      scaleFactor = 1;
    }

    return Bitmap.createScaledBitmap(aBitmap, aAvatarWidthAndHeight / scaleFactor, aAvatarWidthAndHeight / scaleFactor, true);
  }

  @Override
  public void draw(Canvas canvas) {
    int memberCount = mMemberList != null ? mMemberList.size() : 0;

    if (mDstRect == null || memberCount <= 0) {
      return;
    }

    Rect avatarBounds = canvas.getClipBounds();

    // Get the circle size for the AVATAR
    int diameter = Math.min(avatarBounds.width(), avatarBounds.height());
    int radius = diameter / 2;
    int centerX = avatarBounds.left + radius;
    int centerY = avatarBounds.top + radius;

    mCirclePath.reset();
    mCirclePath.addCircle(centerX, centerY, radius, Path.Direction.CCW);

    for (int i = 0; i < Math.min(MAX_AVATARS_DISPLAYED, memberCount); i++) {
      // Layouts: 1 member fills the bounds. 2 members split into left and right halves. 3 members
      // give index 0 the left half and indexes 1 and 2 the top-right and bottom-right quarters. 4
      // members take the quarters in order top-left, top-right, bottom-left, bottom-right.
      mDstRect.left = i == 0 || (i == 2 && memberCount > 3) ? avatarBounds.left : centerX;
      mDstRect.top = i == 0 || i == 1 ? avatarBounds.top : centerY;
      mDstRect.right = i == 0 && memberCount > 1 || (i == 2 && memberCount > 3) ? centerX : avatarBounds.right;
      mDstRect.bottom = i == 0 && memberCount > 3 || (i == 1 && memberCount > 2) ? centerY : avatarBounds.bottom;

      Bitmap bitmap = mAvatarArray.valueAt(i);
      // With names hidden, a missing bitmap falls back to the default avatar, so name tiles appear
      // only while mShowName is true.
      if (bitmap == null && !mShowName) {
        bitmap = sDefaultAvatar;
      }

      if (bitmap == null) {
        if (mIsOff) {
          mNameBackgroundPaint.setColor(sOffColor);
        }
        else {
          mNameBackgroundPaint.setColor(sNameBackgroundColors[mPosition % sNameBackgroundColors.length]);
        }
        canvas.drawRect(mDstRect, mNameBackgroundPaint);
        FamilyMember member = mMemberList.get(i);
        TextUtils.isEmpty(member != null ? member.firstName : null);

        if (member != null && !TextUtils.isEmpty(member.firstName)) {
          // Compute the text size
          mNamePaint.setTextSize(Math.max(sMinimumNameTextSize, PartnerPremiumFragment.fitTextSize(member.firstName, mDstRect.width() * .7f, mContext.getResources().getDimensionPixelSize(R.dimen.grape_map_avatar_text_maximum), mNamePaint)));
          if (mNamePaint.getTextSize() > sMinimumNameTextSize) {
            // Text is large enough. Don't ellipsize.
            mNameText = member.firstName;
          } else {
            mNameText = TextUtils.ellipsize(member.firstName, mNamePaint, mDstRect.width() * .85f, TextUtils.TruncateAt.END).toString();
          }

          canvas.drawText(mNameText,
                          mDstRect.left + mDstRect.width() / 2.0f,
                          mDstRect.top + mDstRect.height() / 2.0f - (mNamePaint.descent() + mNamePaint.ascent()) / 2.0f,
                          mNamePaint);
        }
      }
      else if (memberCount == 2 || (memberCount == 3 && i == 0)) {
        // Tall half-width tiles take the middle half of the full-size bitmap. For width 100 the
        // source runs from 25 to 75, so a square image is not stretched.
        mSrcRect.left = bitmap.getWidth() / 4;
        mSrcRect.right = (mSrcRect.left * 3);
        mSrcRect.top = 0;
        mSrcRect.bottom = bitmap.getHeight();

        canvas.drawBitmap(bitmap, mSrcRect, mDstRect, bitmap != sDefaultAvatar ? mColorFilterPaint : null);
      }
      else {
        canvas.drawBitmap(bitmap, null, mDstRect, bitmap != sDefaultAvatar ? mColorFilterPaint : null);
      }
    }

    // Clear everything outside the circle, then the dividers
    mCirclePath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
    canvas.drawPath(mCirclePath, sClearPaint);

    if (memberCount > 1) {
      // A vertical band 2 * sDividerHalfSize wide, centred on x = radius. The horizontal band
      // starts at radius for three members, splitting only the right half, and at 0 for four.
      canvas.drawRect(radius - sDividerHalfSize, 0.0f, radius + sDividerHalfSize, diameter, sClearPaint);
      if (memberCount > 2) {
        float leftPos = memberCount > 3 ? 0.0f : radius;
        canvas.drawRect(leftPos, radius - sDividerHalfSize, diameter, radius + sDividerHalfSize, sClearPaint);
      }
    }
  }

  public Bitmap toBitmap() {
    DensityUtils.ensureInitialized();
    // ARGB_8888 keeps an alpha channel, so the erased corners and dividers stay transparent in the
    // returned bitmap.
    Bitmap bitmap = Bitmap.createBitmap(getIntrinsicWidth(), getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    draw(canvas);
    return bitmap;
  }

  private class PutScaledBitmap extends AsyncTask<Void, Void, Bitmap> {
    private final Bitmap aBitmap;
    private final int aMemberIndex;

    public PutScaledBitmap(int aMemberIndex, Bitmap aBitmap ) {
      super();
      this.aMemberIndex = aMemberIndex;
      this.aBitmap = aBitmap;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
      // The member count is read when the task runs, so the scale matches the list at that time.
      return createScaledAvatarBitmap(aBitmap, Math.max(getIntrinsicWidth(), getIntrinsicHeight()), mMemberList.size(), aMemberIndex);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
      // A null result, such as from a size of zero or less, leaves the slot as it was.
      if (bitmap != null) {
        mAvatarArray.put(aMemberIndex, bitmap);
        invalidateSelf();
      }
    }
  }

  @Override
  public int getOpacity() {
    return 0;
  }

  @Override
  public int getIntrinsicWidth() {
    // Width and height both come from the static sAvatarSize, so every instance is square and of
    // the same size.
    return sAvatarSize;
  }

  @Override
  public int getIntrinsicHeight() {
    return sAvatarSize;
  }
}
