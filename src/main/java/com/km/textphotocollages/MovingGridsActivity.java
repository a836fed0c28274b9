/*
 * Builds an editable photo collage from the image paths passed in the launching intent. After the
 * first layout pass gives the canvas size, a grid template matching the photo count is scaled into
 * a square frame centred vertically in the StickerView, and each photo fills one cell. Bottom-bar
 * buttons swap one shared fragment slot between texture, layout and adjustment panels, which
 * report back through the listener interfaces implemented here. Long-pressing a photo opens a
 * filter panel that re-renders it on a background task, and the text and sticker screens return
 * images that are added as free stickers. Saving draws the view into a bitmap, crops it to the
 * square frame and hands it to SaveImageTask.
 */
package com.km.textphotocollages;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dexati.adclient.AdClient;
import com.km.drawonphotolib.ColorPickerPopup;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.drawing.DrawingObject;
import com.km.drawonphotolib.drawing.PenDrawingObject;
import com.km.drawonphotolib.settings.BrushSettings;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.textartfrag.AddTextConstants;
import com.km.textartfrag.AddTextScreen;
import com.km.textphotocollages.data.MultiPathData;
import com.km.textphotocollages.data.ResourceCatalog;
import com.km.textphotocollages.fragment.AdjustSeekBarFragment;
import com.km.textphotocollages.fragment.MovingLayoutPickerFragment;
import com.km.textphotocollages.fragment.PatternFragment;
import com.km.textphotocollages.utils.BitmapUtils;
import com.km.textphotocollages.utils.CollageHelper;
import com.km.textphotocollages.utils.ColorPrefs;
import com.km.textphotocollages.utils.SaveImageTask;
import com.km.textphotocollages.filter.FilterCatalog;
import com.km.textphotocollages.filter.FilterPreview;
import com.km.textphotocollages.filter.HomeFeatureLayout;
import com.km.textphotocollages.view.BitmapSticker;
import com.km.textphotocollages.view.ControlPoint;
import com.km.textphotocollages.view.StickerImage;
import com.km.textphotocollages.view.StickerView;
import com.km.textphotocollages.view.event.StickerEventInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MovingGridsActivity extends AppCompatActivity implements View.OnClickListener,
		com.km.drawonphotolib.brushstyles.ScaleListener,
		MovingLayoutPickerFragment.MovingLayoutPickerListener,
		AdjustSeekBarFragment.AdjustListener,
		PatternFragment.PatternListener,
		HomeFeatureLayout.FeatureLayoutListener,
		StickerView.StickerViewListener
{
	/**
	 * Canvas that holds the grid photos, free stickers and freehand strokes; nearly every handler
	 * ends by invalidating it so changes are redrawn.
	 */
	private StickerView stickerView;
	private FragmentManager fragmentManager;
	private LinearLayout bottomBar;
	/**
	 * Top bar for freehand drawing; onClick and onBackPressed treat its visibility as the on/off
	 * state of freehand mode.
	 */
	View freeHandLayout;
	/**
	 * Picks one element with uniform probability; the array must not be empty, since nextInt(0)
	 * throws IllegalArgumentException.
	 */
	public static int pickRandom(int[] array) {
		return array[new Random().nextInt(array.length)];
	}

	private CollageHelper collageMaker;
	private List<String> imagePaths;
	/**
	 * Photo count taken in onCreate and given to the layout picker, so it offers only templates
	 * with that many cells.
	 */
	private int imageCount;
	/**
	 * Grid photo targeted by padding changes and filters; null makes padding apply to every block
	 * instead.
	 */
	private StickerImage selectedSticker;
	private View filterPanel;
	private FilterPreview filterPreview;
	/**
	 * Filter renderer for the 100x100 thumbnails, while filterPreview renders at screen size for
	 * the real result.
	 */
	private FilterPreview thumbnailPreview;
	private ProgressDialog progressDialog;
	private FilterCatalog.FilterType currentFilter;
	private Point screenSize;
	/**
	 * Copy of the long-pressed photo's file, scaled to half the screen; each filter starts from
	 * it, so choosing filters one after another does not stack them.
	 */
	private Bitmap sourceBitmap;
	/**
	 * Template index committed in the layout picker, starting at 0; previews in onLayoutSelected
	 * leave it alone, so a back press restores it.
	 */
	private int layoutValue;
	/**
	 * Committed background texture, chosen at random on start and changed only by
	 * onTextureConfirmed; back press re-applies it to undo texture previews.
	 */
	private int textureResId;
	private MovingLayoutPickerFragment layoutFragment;
	private PatternFragment textureFragment;
	private AdjustSeekBarFragment seekbarsFragment;
	private View rootView;
	private HomeFeatureLayout featureLayout;
    private String imagePath;

    /**
     * Decodes a drawable as RGB_565 (two bytes per pixel, no alpha) with dithering; passing false
     * for scale keeps the resource's own pixel size whatever the screen density. Any exception
     * yields null.
     */
    private Bitmap loadResourceBitmap(int id, boolean scale)
	{
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inScaled = scale;
			bitmap = BitmapFactory.decodeResource(getResources(), id, options);
		}
		catch (Exception e) {

		}
		return bitmap;
	}

	/**
	 * Tries Display.getSize and falls back to the older getWidth/getHeight when the platform lacks
	 * that method and NoSuchMethodError is thrown.
	 */
	@Deprecated
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private static Point getScreenSize(Display display)
	{
		Point p = new Point();
		try {
			display.getSize(p);
		}
		catch (NoSuchMethodError e) {
			p.x = display.getWidth();
			p.y = display.getHeight();
		}
		return p;
	}

	/**
	 * Builds the first grid from the intent paths using the "rectangle" template named "category"
	 * plus the photo count at index layoutValue. The activity finishes when there are no paths or
	 * the template has no cells. Example: a 1080x1600 view gives a 1080x1080 frame from y=260 to
	 * y=1340.
	 */
	private void applyGridLayout(float canvasWidth, float canvasHeight)
	{
        if (imagePaths != null && imagePaths.size() > 0) {
            MultiPathData grids = collageMaker.loadLayout(this, "rectangle",
                    "category" + imagePaths.size(), layoutValue);

            if (grids != null && grids.pathGroups.size() > 0) {
                // Square frame of the view's width, centred vertically
                MultiPathData scaledGrids = collageMaker.scaleLayout(grids, canvasWidth, canvasWidth,
                        0, (canvasHeight - canvasWidth) / 2);
                // Fills the scaled cells with photos in the order of the paths list.
                placeImages(imagePaths, scaledGrids.pathGroups);

                // A random texture each launch; textureResId keeps it so later rebuilds and saves
                // reuse the same one.
                textureResId = pickRandom(ResourceCatalog.textureIds);
                stickerView.setBlockPadding(10);
                stickerView.setScaleFactor(0.95f);
                // The clip rect equals the square frame; createCollageBitmap later crops the saved
                // image to this rect.
                stickerView.setFrameClipRect(new RectF(0, (canvasHeight - canvasWidth) / 2,
                        canvasWidth, (canvasHeight - canvasWidth) / 2 + canvasWidth));
                stickerView.setTexture(BitmapFactory.decodeResource(getResources(), textureResId));
                stickerView.invalidate();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

	/**
	 * Pairs paths with cells by index, so extra paths or extra cells are ignored. A path that
	 * throws FileNotFoundException is skipped and its cell stays empty while the remaining photos
	 * still load.
	 */
	private void placeImages(List<String> paths, List<List<ControlPoint>> cells)
	{
		for (int i = 0; i < paths.size() && i < cells.size(); i++) {
			try {
				StickerImage img = new StickerImage(this,
						BitmapUtils.loadBitmapFromPath(this, paths.get(i)), getResources());
				img.setControlPoints(cells.get(i), 0);
				// Keeps the file path on the photo so a long press can reload a scaled copy for
				// filtering.
				img.setImagePath(imagePaths.get(i));
				stickerView.addImage(img);
				// Centres the image just added on its own cell, using that cell's bounds.
				stickerView.positionLastImage(this, img.getCenterX(), img.getCenterY(), img.getBounds());
			}
			catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		stickerView.invalidate();
	}

	/**
	 * Moves the current photos into another template without re-reading files: each replacement
	 * copies the original bitmap, transform, path, padding and displayed (possibly filtered)
	 * bitmap of the photo at the same index. Selection is cleared because the old image objects
	 * are discarded.
	 */
	private void rebuildGridLayout(int layoutValue, float canvasWidth, float canvasHeight)
	{
		selectedSticker = null;
		List<StickerImage> images = stickerView.getImages();
		if (images != null && images.size() > 0) {
			// The template is looked up by the number of photos now in the view, not by the
			// intent's count.
			MultiPathData mpaths = collageMaker.loadLayout(this, "rectangle",
					"category" + images.size(),
					layoutValue);
			if (mpaths != null && mpaths.pathGroups.size() > 0) {
				MultiPathData mpathData = collageMaker.scaleLayout(mpaths, canvasWidth, canvasWidth,
						0, (canvasHeight - canvasWidth) / 2);
				// Existing images are cleared only after a usable template is found, so a missing
				// template leaves the current collage as it was.
				stickerView.clearImages();
				for (int j = 0; j < images.size() && j < mpathData.pathGroups.size(); j++) {
					StickerImage img = new StickerImage(this, images.get(j).getOriginalBitmap(), getResources());
					img.setTransform(images.get(j).getTransform());
					img.setControlPoints(mpathData.pathGroups.get(j), 0);
					img.setImagePath(images.get(j).getImagePath());
					img.setPadding(images.get(j).getPadding());
					// Set after the control points so the displayed bitmap carries over any filter
					// that was applied.
					img.setBitmap(images.get(j).getBitmap());
					stickerView.addImage(img);
					stickerView.positionLastImage(this, img.getCenterX(), img.getCenterY(), img.getBounds());
				}
				stickerView.setFrameClipRect(new RectF(0, (canvasHeight - canvasWidth) / 2,
						canvasWidth, (canvasHeight - canvasWidth) / 2 + canvasWidth));
				stickerView.setTexture(BitmapFactory.decodeResource(getResources(), textureResId));
			}
		}
		stickerView.invalidate();
	}

	/**
	 * All three panels use R.id.layout_fragment, so a replace swaps out whichever panel is
	 * showing. Callers pass false, so onBackPressed removes panels itself rather than relying on
	 * the back stack.
	 */
	private void replaceFragment(int layoutId, Fragment toFragment, Boolean addToBackStack) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		ft.replace(layoutId, toFragment);
		if (addToBackStack)
			ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Scale callback from the brush library; it sets the view's scale factor directly.
	 */
	@Override
	public void onZoomChanged(float scale) {
		stickerView.setScaleFactor(scale);
		stickerView.invalidate();
	}

	/**
	 * Re-applies the frame clip rect and texture, draws the whole view into an ARGB_8888 bitmap of
	 * the view size, then crops it to the frame. If cropping throws, for example when the rect
	 * reaches past the bitmap, the uncropped image is returned and cropFailed is set for
	 * SaveImageTask.
	 */
	private Bitmap createCollageBitmap()
	{
		// Integer arithmetic here: a 1080x1600 view gives a top of (1600-1080)/2 = 260 and a
		// 1080x1080 crop.
		int canvasWidth = stickerView.getWidth();
		int canvasHeight = stickerView.getHeight();
		stickerView.setFrameClipRect(new RectF(0, (canvasHeight - canvasWidth) / 2,
				canvasWidth, (canvasHeight - canvasWidth) / 2 + canvasWidth));
		stickerView.setTexture(BitmapFactory.decodeResource(getResources(), textureResId));

		Bitmap result = Bitmap.createBitmap(stickerView.getWidth(),
				stickerView.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		stickerView.draw(canvas);
		try {
			RectF rect = stickerView.getFrameClipRect();
			Bitmap croppedBitmap = Bitmap.createBitmap(result, (int) rect.left, (int) rect.top,
					(int) rect.width(), (int) rect.height());
			result = croppedBitmap;
		}
		catch (Exception e) {
			e.printStackTrace();
			cropFailed = true;
		}
		return result;
	}

	/**
	 * Reset to false before each save; read by saveCollage.
	 */
	private boolean cropFailed;

	/**
	 * Shows the progress dialog on the UI thread, applies currentFilter to a fresh copy of
	 * sourceBitmap off the UI thread, then dismisses the dialog and redraws. Only the selected
	 * grid photo's displayed bitmap is replaced.
	 */
	private void applyFilterInBackground()
	{
		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected void onPreExecute()
			{
				progressDialog.setMessage(
						getString(R.string.applying_effect));
				progressDialog.show();
			}

			@Override
			protected Void doInBackground(Void... params)
			{
				if (sourceBitmap != null) {
					filterPreview.setImage(sourceBitmap);
					if (selectedSticker != null) {
						selectedSticker.setBitmap(filterPreview.applyFilter(currentFilter, "0"));
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				progressDialog.dismiss();
				stickerView.invalidate();
			}
		}.execute();
	}

	private View colorPopupView;
	private RelativeLayout colorContainer;
	private ColorPickerPopup colorPopup;

	private void setupListeners()
	{
		stickerView.setOnLongClickListener(this);
	}

	/**
	 * Snapshot of the current brush passed to ColorPickerPopup; it stays null until the first
	 * onDrawingObjectChanged.
	 */
	private BrushSettings brushSettings;

	/**
	 * Null objects are ignored. The object is both handed to the view and copied field by field
	 * into a new BrushSettings for the colour picker.
	 */
	@Override
	public void onDrawingObjectChanged(Object drawingObject) {
		if (drawingObject != null) {
			stickerView.setDrawingObject(drawingObject);
			this.drawingObject = (DrawingObject) drawingObject;
			int color = this.drawingObject.getColor();
			int alpha = this.drawingObject.getAlpha();
			int size = (int) this.drawingObject.getSize();
			int hardness = this.drawingObject.getHardness();
			int opacity = this.drawingObject.getOpacity();

			this.brushSettings = new BrushSettings();
			this.brushSettings.setColor(color);
			this.brushSettings.setAlpha(alpha);
			this.brushSettings.setSize(size);
			this.brushSettings.setHardness(hardness);
			this.brushSettings.setOpacity(opacity);
		}
	}

	/**
	 * Clears the previous selection mark before marking the new one. Picking a free sticker or
	 * empty space clears selectedSticker, turns off resize mode and hides the filter panel.
	 */
	@Override
	public void onStickerSelected(Object selectedObject, StickerEventInfo event) {
		stickerView.clearSelection();
		if (selectedObject instanceof StickerImage) {
			selectedSticker = (StickerImage) selectedObject;
		}
		else {
			selectedSticker = null;
		}
		if (selectedSticker != null) {
			((StickerImage) selectedObject).setSelected(true);
		}
		else {
			stickerView.setResizeMode(false);
			filterPanel.setVisibility(View.GONE);
		}
		stickerView.invalidate();
	}

	/**
	 * Preview only: textureResId is left unchanged, so a back press without confirming restores
	 * the committed texture.
	 */
	@Override
	public void onTextureSelected(int texture) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), texture);
		stickerView.setTexture(bitmap);
		stickerView.invalidate();
	}

    private DrawingObject drawingObject;

	/**
	 * A grid photo loads a half-screen copy of its file and opens the filter panel; any other
	 * non-null object gets an options dialog where only choice 0 (removal) does anything. The
	 * parameter is final because the dialog listener uses it.
	 */
	@Override
	public void onStickerLongPressed(final Object selectedObject, StickerEventInfo event) {
		if (selectedObject instanceof StickerImage) {
			selectedSticker = (StickerImage) selectedObject;
			sourceBitmap = BitmapUtils.loadScaledBitmap(getBaseContext(), selectedSticker.getImagePath(),
					screenSize.x / 2, screenSize.y / 2);
			openFilterPanel();
		}
		else if (selectedObject != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.msg_chooseoption));
			builder.setItems(R.array.Options1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						stickerView.removeSticker(selectedObject);
						stickerView.invalidate();
					}
				}
			});
			builder.create().show();
		}
	}

	/**
	 * A doneId of 0 keeps the previous texture; onBackPressed then re-applies textureResId and
	 * removes the panel.
	 */
	@Override
	public void onTextureConfirmed(int doneId) {
		if (doneId != 0) {
			textureResId = doneId;
		}
		onBackPressed();
	}

	/**
	 * The position indexes FilterCatalog.filterTypes, which matches the order in which
	 * loadFilterThumbnails lists filterNames.
	 */
	@Override
	public void onFilterSelected(int position) {
		currentFilter = FilterCatalog.filterTypes[position];
		applyFilterInBackground();
	}

	/**
	 * Hides the freehand bar and any open panel first. New previews are built on every opening,
	 * one at screen size and one at 100x100. sourceBitmap must be loaded before this call, as
	 * onStickerLongPressed does.
	 */
	private void openFilterPanel()
	{
		freeHandLayout.setVisibility(View.GONE);
		closeOpenFragment();
		filterPanel.setVisibility(View.VISIBLE);
		featureLayout = (HomeFeatureLayout) findViewById(R.id.scrlView);
		featureLayout.setOnItemLockedListener(this);

		filterPreview = new FilterPreview(this, 0, screenSize.x, screenSize.y);
		thumbnailPreview = new FilterPreview(this, 0, 100, 100);
		loadFilterThumbnails();
	}

	@Override
	public void onPathAngleChanged(int value) {
		stickerView.setPathAngle(value);
	}

	/**
	 * With a photo selected only that photo's padding changes; otherwise the padding between all
	 * blocks changes.
	 */
	@Override
	public void onPaddingChanged(int value)
	{
		if (selectedSticker != null) {
			selectedSticker.setPadding(value);
		}
		else {
			stickerView.setBlockPadding(value);
		}
		stickerView.invalidate();
	}

	/**
	 * Previews a template without storing layoutValue, so cancelling reverts to the committed one.
	 */
	@Override
	public void onLayoutSelected(int layoutValue) {
		Log.e("onLayoutViewItemClick", "layoutValue: " + layoutValue);
		rebuildGridLayout(layoutValue,
				stickerView.getWidth(), stickerView.getHeight());
	}

	/**
	 * Stores the choice, then onBackPressed rebuilds with it and removes the panel. Example:
	 * preview 3 then confirm 3 rebuilds with 3; preview 3 then cancel rebuilds with the old value
	 * and undoes the preview.
	 */
	@Override
	public void onLayoutConfirmed(int layoutValue) {
		this.layoutValue = layoutValue;
		Log.e("onLayoutViewDone", "layoutValue: " + layoutValue);
		onBackPressed();
	}

	/**
	 * Creates a popup only when none is showing, then toggles it: showing removes its view from
	 * colorRelative and dismisses it, otherwise its view is added there and shown. colorContainer
	 * is looked up only in the show branch, which the dismiss paths and popup callbacks rely on. A
	 * chosen colour is saved through ColorPrefs.
	 */
	public void toggleBrushColorPicker() {
		if (colorPopup == null || !colorPopup.isShowing()) {
			colorPopup = new ColorPickerPopup(this,
					ColorPrefs.getColor(this), true, new ColorPickerPopup.ColorPickerListener() {
				@Override
				public void onColorSelected(ColorPickerPopup popup, int color) {
					ColorPrefs
							.saveColor(MovingGridsActivity.this, color);
					colorContainer.setClickable(false);
				}

				@Override
				public void onCancel(ColorPickerPopup popup) {
					colorContainer.setClickable(false);
				}
			}, this, brushSettings);
		}
		if (colorPopup.isShowing()) {
			colorContainer.removeView(colorPopupView);
			colorContainer.setClickable(false);
			colorPopup.dismiss();
		}
		else {
			colorPopupView = colorPopup.getView();
			colorContainer = (RelativeLayout) findViewById(R.id.colorRelative);
			colorContainer.addView(colorPopupView);
			colorPopup.show();
			colorContainer.setClickable(true);
		}
	}

	@Override
	public void onCancel() {
		onBackPressed();
	}

	@Override
	public void onLayoutCancelled() {
		onBackPressed();
	}

	/**
	 * Checks the panels in a fixed order and removes just the first one found; since they share
	 * one container, at most one is expected to be added.
	 */
	private void closeOpenFragment() {
		if (textureFragment.isAdded()) {
			removeFragment(textureFragment, android.R.anim.fade_in, android.R.anim.fade_out);
		}
		else if (layoutFragment.isAdded()) {
			removeFragment(layoutFragment, android.R.anim.fade_in, android.R.anim.fade_out);
		}
		else if (seekbarsFragment.isAdded()) {
			removeFragment(seekbarsFragment, android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	/**
	 * Gives the full-size renderer the source photo and builds thumbnails from a 100x100 centre
	 * crop of it, so each filter preview renders cheaply. The transparent overlay is decoded
	 * without density scaling.
	 */
	private void loadFilterThumbnails()
	{
		filterPreview.setImage(sourceBitmap);
		thumbnailPreview.reset();
		ArrayList<String> filterNames = new ArrayList<String>();
		for (int i = 0; i < FilterCatalog.filterNames.length; i++) {
			filterNames.add(FilterCatalog.filterNames[i]);
		}
		Bitmap thumbImage = ThumbnailUtils.extractThumbnail(sourceBitmap, 100, 100);
		thumbnailPreview.setImage(thumbImage);
		Bitmap overlayBitmap = loadResourceBitmap(R.drawable.ic_transparent, false);
		featureLayout.loadFilters(getApplicationContext(), thumbnailPreview,
				thumbImage, overlayBitmap, filterNames, screenSize, FilterCatalog.filterTypes);
	}


	/**
	 * Must run after stickerView is found, since it sets the draw colour from preference "color_1"
	 * (white by default). The three panels are created once and reused; the effects and cache
	 * folders are created if missing.
	 */
	private void initViews()
	{
		fragmentManager = getSupportFragmentManager();
		textureFragment = new PatternFragment();
		layoutFragment = MovingLayoutPickerFragment.newInstance(imageCount);
		seekbarsFragment = new AdjustSeekBarFragment();
		stickerView.setDrawColor(PreferenceManager.getDefaultSharedPreferences(this)
				.getInt("color_1", Color.WHITE));
		filterPanel = findViewById(R.id.view_filter);
		// Not cancelable; its message is replaced with the effect text when a filter runs.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.saving_image));
		progressDialog.setCancelable(false);
		File shareImageDirectory = new File(ResourceCatalog.effectsDirectory);
		if (!shareImageDirectory.exists()) {
			shareImageDirectory.mkdirs();
		}
		File tempImageDirectory = new File(ResourceCatalog.cacheDirectory);
		if (!tempImageDirectory.exists()) {
			tempImageDirectory.mkdirs();
		}
		bottomBar = (LinearLayout) findViewById(R.id.layoutbottomBar);
		freeHandLayout = findViewById(R.id.layouttopBarFreeHand);
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		screenSize = getScreenSize(display);

	}

	/**
	 * The intent must carry the "arrayImage" path list, since its size is read at once. View sizes
	 * are zero until layout, so the grid and the default 15-width pen are set up in the first
	 * global layout pass; the listener removes itself so this happens once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moving_grid_activity);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		stickerView = (StickerView) findViewById(R.id.filmstrip_view);
		collageMaker = new CollageHelper();
		imagePaths = getIntent().getStringArrayListExtra
				("arrayImage");
		imageCount = imagePaths.size();
		initViews();

		rootView = findViewById(R.id.root);
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						rootView
								.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						int canvasWidth = stickerView.getMeasuredWidth();
						int canvasHeight = stickerView.getMeasuredHeight();
						applyGridLayout(canvasWidth, canvasHeight);

						PenDrawingObject penDrawingObject = new PenDrawingObject();
						penDrawingObject.setColor(ColorPrefs.getColor(MovingGridsActivity.this));
						penDrawingObject.setStrokeWidth(15.0f);
						penDrawingObject.setHardness(15.0f);
						penDrawingObject.setBrushStyle(BrushStyles.DEFAULT_STYLE);
						penDrawingObject.setAlpha(Color.alpha(ColorPrefs.getColor(MovingGridsActivity.this)));
						stickerView.setDrawingObject(penDrawingObject);
						stickerView.invalidate();
					}
				});
		setupListeners();

        if (AdClient.isAdAvailable(getApplication())) {
            AdClient.showAd();
        }

    }

	/**
	 * Depth-first, so each directory's children are deleted before the directory, which must be
	 * empty for delete to succeed. Return values are ignored.
	 */
	void deleteRecursively(File file)
	{
		if (file.isDirectory()) {
			if (file.listFiles() != null) {
				for (File f : file.listFiles()) {
					deleteRecursively(f);
				}
			}
		}
		file.delete();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_photo_background, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Click handler that only hides the filter panel; the filtered bitmap stays on the photo.
	 */
	public void onClickEffectDone(View view)
	{
		filterPanel.setVisibility(View.GONE);
	}

	/**
	 * Toggles the texture panel; opening it also hides the filter panel and freehand bar and turns
	 * freehand mode off, and the replace swaps out any other panel.
	 */
	public void onTextureClick(View view)
	{
		if (textureFragment.isAdded()) {
			removeFragment(textureFragment, android.R.anim.fade_in, android.R.anim.fade_out);
		}
		else {
			filterPanel.setVisibility(View.GONE);
			stickerView.setFreHandDrawMode(false);
			freeHandLayout.setVisibility(View.GONE);
			replaceFragment(R.id.layout_fragment, textureFragment, false);
		}
	}

	/**
	 * Same toggle pattern as onTextureClick, for the layout picker.
	 */
	public void onLayoutClick(View view)
	{
		if (layoutFragment.isAdded()) {
			removeFragment(layoutFragment, android.R.anim.fade_in, android.R.anim.fade_out);
		}
		else {
			filterPanel.setVisibility(View.GONE);
			stickerView.setFreHandDrawMode(false);
			freeHandLayout.setVisibility(View.GONE);
			replaceFragment(R.id.layout_fragment, layoutFragment, false);
		}
	}

	/**
	 * Same toggle pattern, for the padding and angle panel.
	 */
	public void onSeekbarsClick(View view)
	{
		if (seekbarsFragment.isAdded()) {
			removeFragment(seekbarsFragment, android.R.anim.fade_in, android.R.anim.fade_out);
		}
		else {
			filterPanel.setVisibility(View.GONE);
			freeHandLayout.setVisibility(View.GONE);
			stickerView.setFreHandDrawMode(false);
			replaceFragment(R.id.layout_fragment, seekbarsFragment, false);
		}
	}

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult.
	 */
	private final int addTextRequest = 214;
	private final int stickerRequest = 215;

	/**
	 * Saving needs at least one grid photo. saveMode is true only while the bitmap is rendered,
	 * and selection is cleared before drawing. A FileNotFoundException from saving shows the
	 * disk-space message. Home navigates up to the parent.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == R.id.action_save) {
			freeHandLayout.setVisibility(View.GONE);
			if (stickerView.getImages().size() > 0) {
				stickerView.setFreHandDrawMode(false);
				stickerView.saveMode = true;
				stickerView.clearSelection();
				cropFailed = false;
				Bitmap result = createCollageBitmap();
				stickerView.saveMode = false;
				try {
					saveCollage(result);
				}
				catch (FileNotFoundException e) {
					Toast.makeText(this,
							getString(R.string.disk_space),
							Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this,
						getString(R.string.toast_msg_save_clicked),
						Toast.LENGTH_LONG).show();
			}
		}
		if (id == android.R.id.home) {
			NavUtils.navigateUpFromSameTask(this);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
			// Turns drawing on and toggles the colour popup without touching the freehand bar.
			case R.id.imageViewBrushSize:
				stickerView.setFreHandDrawMode(true);
				toggleBrushColorPicker();
				break;

			case R.id.imageViewAddText:
				filterPanel.setVisibility(View.GONE);
				freeHandLayout.setVisibility(View.GONE);
				closeOpenFragment();
				stickerView.setFreHandDrawMode(false);
				Intent intent = new Intent(this, AddTextScreen.class);
				intent.putExtra(AddTextConstants.EXTRA_PRIMARY_COLOR,
						getResources().getColor(R.color.colorPrimary));
				intent.putExtra(AddTextConstants.ICON_COLOR, getResources().getColor(R.color.white));
				intent.putExtra(AddTextConstants.TAB_TEXT_COLOR, getResources().getColor(R.color.white));
				intent.putExtra(AddTextConstants.TITLE_COLOR, getResources()
						.getColor(R.color.white));
				intent.putExtra(AddTextConstants.BUTTON_TEXT_COLOR,
						getResources().getColor(R.color.white));
				intent.putExtra(AddTextConstants.BACKGROUND_COLOR,
						getResources().getColor(R.color.Black));
				intent.putExtra(AddTextConstants.PANEL_COLOR,
						getResources().getColor(R.color.black_color));
				intent.putExtra(AddTextConstants.EXTRA_PROGRESS_DRAWABLE, R.drawable.progress);
				intent.putExtra(AddTextConstants.EXTRA_THUMB_DRAWABLE, R.drawable.thumb_new);
				startActivityForResult(intent, addTextRequest);
				break;

			// Toggles the freehand bar with a slide animation; opening also toggles the colour
			// popup, and both paths close any open panel.
			case R.id.imageViewDrawFreehand:
				filterPanel.setVisibility(View.GONE);
				if (freeHandLayout.isShown()) {
					closeOpenFragment();
					freeHandLayout.setVisibility(View.GONE);
					freeHandLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
							R.anim.grid_collage_top_to_bottom_anim));
				}
				else {
					toggleBrushColorPicker();
					closeOpenFragment();
					freeHandLayout.setVisibility(View.VISIBLE);
					freeHandLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
							R.anim.grid_collage_bottom_to_up_anim));
				}
				// Free-hand mode is on while the bar is open.
				stickerView.setFreHandDrawMode(freeHandLayout.getVisibility() == View.VISIBLE);
				break;

			// Undo and redo switch freehand mode on first, then step the view's stroke history.
			case R.id.imageViewUndoClick:
				stickerView.setFreHandDrawMode(true);
				stickerView.undo();
				break;

			case R.id.imageViewRedoClick:
				stickerView.setFreHandDrawMode(true);
				stickerView.redo();
				break;
			// Leaves freehand mode and, if the bar is showing, hides it and shows the bottom bar
			// again.
			case R.id.imageViewDoneClick:
				filterPanel.setVisibility(View.GONE);
				stickerView.setFreHandDrawMode(false);
				if (freeHandLayout.isShown()) {
					bottomBar.setVisibility(View.VISIBLE);
					freeHandLayout.setVisibility(View.GONE);
				}
				break;

			case R.id.imageViewSticker:
				filterPanel.setVisibility(View.GONE);
				stickerView.setFreHandDrawMode(false);
				freeHandLayout.setVisibility(View.GONE);
				closeOpenFragment();
				Intent stickerIntent = new Intent(this, StickerCategoryActivity.class);
				stickerIntent.putExtra("back_button",
						R.drawable.ic_back);
				stickerIntent.putExtra("done_button",
						R.drawable.selector_done_sticker);
				stickerIntent.putExtra("top_bar", R.drawable.bg_searchbar);
				startActivityForResult(stickerIntent, stickerRequest);
				break;
		}
	}

    /**
     * Decodes the text image at full size and centres it as a free sticker; a file that fails to
     * decode is ignored.
     */
    private void addImageFromFile(String path)
	{
		Bitmap bitmap = BitmapFactory.decodeFile(path);

		if (bitmap != null) {
			BitmapSticker sticker = new BitmapSticker(bitmap, getResources());
			stickerView.addSticker(sticker);
			int[] startPoint = new int[]{stickerView.getWidth() / 2, stickerView.getHeight() / 2};
			stickerView.positionLastSticker(this, true, startPoint);
			stickerView.invalidate();
		}
	}

	private void saveCollage(Bitmap result) throws FileNotFoundException
	{
		new SaveImageTask(this, result, cropFailed).execute();
	}

    /**
     * Loads each sticker synchronously on the calling thread through the shared ImageLoader, skips
     * any that return null, and centres each new sticker. The view is redrawn once after the loop.
     */
    private void addStickerImages(ArrayList<String> stickerPath)
    {
        if (stickerPath != null) {
            for (int i = 0; i < stickerPath.size(); i++) {
                Bitmap b = ImageLoader.getInstance().loadImageSync(stickerPath.get(i));
                if (b != null) {
                    BitmapSticker sticker = new BitmapSticker(b, getResources());
                    stickerView.addSticker(sticker);
                    int[] startPoint = new int[]{stickerView.getWidth() / 2, stickerView.getHeight() / 2};
                    stickerView.positionLastSticker(this, true, startPoint);
                }
            }
            stickerView.invalidate();
        }
    }

    /**
     * Any result other than RESULT_OK sets RESULT_CANCELED on this activity for its own caller.
     * Request 200 swaps the selected grid photo's bitmap for the image at imagePath scaled to
     * 300x300 and records that path on it.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case addTextRequest:
					if (data != null)
					{
						String newFilePath = data.getStringExtra("textimgurl");
						if (newFilePath != null) addImageFromFile(newFilePath);
					}
					break;
				case stickerRequest:
					addStickerImages(data.getStringArrayListExtra("StickerpathList"));
					break;
				case 200: {
					Bitmap b = BitmapUtils.loadScaledBitmap(this, imagePath, 300, 300);
					for (Object img : stickerView.getImages()) {
						if (img.equals(selectedSticker)) {
							selectedSticker.setBitmap(b);
							selectedSticker.setImagePath(imagePath);
						}
					}
					break;
				}
				default:
					break;
			}
		}
		else {
            setResult(RESULT_CANCELED);
        }
	}

	/**
	 * Each press undoes one layer, in order: colour popup, freehand bar, texture panel (restoring
	 * the committed texture), layout panel (rebuilding with the committed layout), adjustment
	 * panel. Only when none is open does it show an ad, delete the cache folder and finish.
	 */
	@Override
	public void onBackPressed()
	{
		if (colorPopup != null && colorPopup.isShowing()) {
			colorContainer.removeView(colorPopupView);
			colorContainer.setClickable(false);
			colorPopup.dismiss();
		}
		else if (freeHandLayout.isShown()) {
			stickerView.setFreHandDrawMode(false);
			freeHandLayout.setVisibility(View.GONE);
		}
		else if (textureFragment.isVisible()) {
			Bitmap b = BitmapFactory.decodeResource(getResources(), textureResId);
			stickerView.setTexture(b);
			stickerView.invalidate();
			removeFragment(textureFragment, android.R.anim.fade_in, android.R.anim.fade_out);
		}
		else if (layoutFragment.isVisible()) {
			rebuildGridLayout(layoutValue, stickerView.getWidth(), stickerView.getHeight());
			removeFragment(layoutFragment, android.R.anim.fade_in, android.R.anim.fade_out);
		}
		else if (seekbarsFragment.isVisible()) {
			removeFragment(seekbarsFragment, android.R.anim.fade_in, android.R.anim.fade_out);
		}
		else {
			if (AdClient.isAdAvailable(getApplication())) {
				AdClient.showAd();
			}
			deleteRecursively(new File(ResourceCatalog.cacheDirectory));
			finish();
		}
	}

	/**
	 * Removes a panel in its own transaction with the given animations, without the back stack.
	 */
	private void removeFragment(Fragment fragment, int enter, int exit)
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(enter, exit);
		ft.remove(fragment);
		ft.commit();
	}
}
