package com.norbemex.wisdom.study.classalbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbemex.wisdom.study.AppDriver;
import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.StandInServerRule;
import com.norbemex.wisdom.study.information.HomeTiles;
import com.norbemex.wisdom.study.classalbum.activity.AlbumImageBrowser;
import com.norbemex.wisdom.study.classalbum.activity.ClassAlbumActivity;
import com.norbemex.wisdom.study.util.NetworkUtil;

import stub.server.CsvTable;
import stub.server.PlaceholderPng;

/** Job 36: the class album and my album, from the album tile on 家校互动 and the 班级相册 row of 我的. */
@RunWith(RobolectricTestRunner.class)
public class ClassAlbumTest {

	private static final String TEACHER_ALBUM = "春游合影";
	private static final String P1003 = "7c1e0a52-0001-4b6e-9d3a-000000001003";

	@Rule
	public StandInServerRule rule = new StandInServerRule();
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final AppDriver driver = new AppDriver();

	/** The phone's gallery: two pictures in one folder. */
	public static class Gallery extends ContentProvider {
		static String[] sPaths;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] sColumns, String sWhere, String[] sArgs, String sOrder) {
			MatrixCursor cursor = new MatrixCursor(sColumns);
			for (int i = 0; i < sPaths.length; i++) {
				cursor.addRow(new Object[] { String.valueOf(i + 1), "Camera", sPaths[i] });
			}
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String sWhere, String[] sArgs) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String sWhere, String[] sArgs) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		Gallery.sPaths = new String[2];
		for (int i = 0; i < 2; i++) {
			File file = tmp.newFile("IMG_" + i + ".png");
			Files.write(file.toPath(), PlaceholderPng.forName("IMG_" + i + "_640x480.png"));
			Gallery.sPaths[i] = file.getPath();
		}
		Robolectric.buildContentProvider(Gallery.class).create("media");
	}

	@Test
	public void browsePostPraiseCommentAndDelete() throws Exception {
		ClassAlbumActivity album = openFromTile();
		// the class album: the teacher's album with 陈晨家长's praise and comment
		assertNotNull(comment(album, TEACHER_ALBUM, "陈晨家长：孩子们玩得真开心"));

		// praise, comment, reply to 陈晨家长, then delete the own comment
		chooseCommentType(album, TEACHER_ALBUM, R.id.ly_praise);
		assertEquals("陈晨家长，李明家长", ((TextView) item(album, TEACHER_ALBUM).findViewById(R.id.txt_praise_user)).getText().toString());
		chooseCommentType(album, TEACHER_ALBUM, R.id.ly_comment1);
		sendComment(album, "谢谢老师");
		comment(album, TEACHER_ALBUM, "陈晨家长：孩子们玩得真开心").performClick();
		assertEquals("回复陈晨家长：", ((EditText) album.findViewById(R.id.edt_comment)).getHint().toString());
		sendComment(album, "下次一起去");
		assertNotNull(comment(album, TEACHER_ALBUM, "李明家长回复陈晨家长：下次一起去"));
		assertEquals(P1003, table("comments").find("comment_context", "下次一起去").get("to_user_uid"));
		comment(album, TEACHER_ALBUM, "李明家长：谢谢老师").performClick();
		confirm();
		assertEquals(null, table("comments").find("comment_context", "谢谢老师"));

		// post an album with both pictures of the gallery: they are uploaded
		pickPictures(album, "我们的周末");
		dialogView(R.id.sendPhotos).performClick();
		driver.runUntilRest(1000, 30000);
		String sUid = table("albums").find("photoalbum_desc", "我们的周末").get("photoalbum_uid");
		List<Map<String, String>> lsPhoto = table("photos").findAll("photoalbum_uid", sUid);
		assertEquals(2, lsPhoto.size());
		assertTrue(rule.server.getData().hasUpload(lsPhoto.get(0).get("picture").replaceAll("upload/(.*)\\.jpg", "$1")));

		// a photo full screen, and delete it
		item(album, "我们的周末").findViewById(R.id.image1).performClick();
		AlbumImageBrowser browser = (AlbumImageBrowser) driver.runUntilRest(1000, 30000);
		assertEquals("1/2", ((TextView) browser.findViewById(R.id.txtIndicator)).getText().toString());
		browser.findViewById(R.id.btnDelPhoto).performClick();
		confirm();
		assertEquals("1/1", ((TextView) browser.findViewById(R.id.txtIndicator)).getText().toString());
		browser.onBackPressed();
		driver.runUntilRest(1000, 30000);
		assertEquals(1, table("photos").findAll("photoalbum_uid", sUid).size());
		assertEquals(View.VISIBLE, item(album, "我们的周末").findViewById(R.id.singlePhoto).getVisibility());

		// my album holds it; delete the album there
		album.findViewById(R.id.headView).performClick();
		ClassAlbumActivity self = (ClassAlbumActivity) driver.runUntilRest(1000, 30000);
		assertTrue(AppDriver.texts(self).contains("我的相册"));
		item(self, "我们的周末").findViewById(R.id.canBeDel).performClick();
		confirm();
		assertEquals(null, table("albums").find("photoalbum_uid", sUid));
		self.onBackPressed();
		driver.runUntilRest(1000, 30000);
		assertEquals(null, item(album, "我们的周末"));

		// 我的: the 班级相册 row opens the class album too
		album.onBackPressed();
		driver.runUntilRest(1000, 30000);
		HomeTiles.tab(driver, 4).findViewById(R.id.myclassphoto).performClick();
		assertTrue(driver.runUntilRest(1000, 30000) instanceof ClassAlbumActivity);
	}

	@Test
	public void onlyTheAuthorMayDelete() throws Exception {
		ClassAlbumActivity album = openFromTile();
		View teacherAlbum = item(album, TEACHER_ALBUM);
		assertEquals(View.GONE, teacherAlbum.findViewById(R.id.canBeDel).getVisibility());
		// someone else's comment is answered, not deleted
		comment(album, TEACHER_ALBUM, "陈晨家长：孩子们玩得真开心").performClick();
		assertEquals(View.VISIBLE, album.findViewById(R.id.ly_comment).getVisibility());
		assertEquals(null, ShadowDialog.getLatestDialog());
		// and the full screen photo of someone else's album has no delete button
		teacherAlbum.findViewById(R.id.image1).performClick();
		assertEquals(View.GONE, driver.runUntilRest(1000, 30000).findViewById(R.id.btnDelPhoto).getVisibility());
	}

	@Test
	public void emptyCommentIsNotSent() throws Exception {
		ClassAlbumActivity album = openFromTile();
		int nComments = table("comments").getRows().size();
		chooseCommentType(album, TEACHER_ALBUM, R.id.ly_comment1);
		((EditText) album.findViewById(R.id.edt_comment)).setText("   ");
		album.findViewById(R.id.btn_sentComment).performClick();
		driver.runUntilRest(1000, 30000);
		assertEquals("请输入评论内容！", ShadowToast.getTextOfLatestToast());
		assertEquals(nComments, table("comments").getRows().size());
		assertEquals(View.VISIBLE, album.findViewById(R.id.ly_comment).getVisibility());
	}

	@Test
	public void failedUploadPostsNoAlbum() throws Exception {
		ClassAlbumActivity album = openFromTile();
		int nAlbums = table("albums").getRows().size();
		pickPictures(album, "传不上去");
		// the connection to the server breaks: nothing answers at the album's address
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		NetworkUtil.setServiceUrl(album, "c_photo_album_create", "",
				"http://127.0.0.1:" + closed.getLocalPort() + "/svc/c_photo_album_create.aspx");
		dialogView(R.id.sendPhotos).performClick();
		driver.runUntilRest(1000, 60000);
		assertEquals(NetworkUtil.CONNECT_ERROR_MESSAGE, ShadowToast.getTextOfLatestToast());
		assertEquals(nAlbums, table("albums").getRows().size());
		// the send screen stays, with the text and the pictures, to try again
		assertEquals("传不上去", ((EditText) dialogView(R.id.albumDesc)).getText().toString());
		assertEquals(3, ((GridView) dialogView(R.id.noScrollgridview)).getAdapter().getCount());
	}

	// ---- the user's steps ----

	/** Logs in, opens 家校互动 and taps its 班级相册 tile. */
	private ClassAlbumActivity openFromTile() throws Exception {
		ClassAlbumActivity album = (ClassAlbumActivity) HomeTiles.openTile(driver, 1, "jxt_cphoto_album_list");
		ShadowDialog.reset();
		return album;
	}

	/** Taps an album's comment button, then 赞 or 评论 in the popup. */
	private void chooseCommentType(ClassAlbumActivity album, String sDesc, int nId) throws Exception {
		item(album, sDesc).findViewById(R.id.btn_comment).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(nId).performClick();
		driver.runUntilRest(1000, 30000);
	}

	private void sendComment(ClassAlbumActivity album, String sText) throws Exception {
		((EditText) album.findViewById(R.id.edt_comment)).setText(sText);
		album.findViewById(R.id.btn_sentComment).performClick();
		driver.runUntilRest(1000, 30000);
	}

	/** 发表 → the description → "+" → the folder → both pictures → 完成. */
	private void pickPictures(ClassAlbumActivity album, String sDesc) throws Exception {
		album.findViewById(R.id.btnAddPhoto).performClick();
		((EditText) dialogView(R.id.albumDesc)).setText(sDesc);
		clickGrid((GridView) dialogView(R.id.noScrollgridview), 0);
		clickGrid((GridView) dialogView(R.id.gridview), 0);
		GridView gvImage = (GridView) dialogView(R.id.gridview);
		clickGrid(gvImage, 0);
		clickGrid(gvImage, 1);
		dialogView(R.id.bt).performClick();
		driver.runUntilRest(500, 30000);
	}

	private void confirm() throws Exception {
		dialogView(R.id.btnOk).performClick();
		driver.runUntilRest(1000, 30000);
	}

	// ---- finding views ----

	/** The view of the top showing dialog that has it. */
	private static View dialogView(int nId) {
		List<Dialog> lsDialog = ShadowDialog.getShownDialogs();
		for (int i = lsDialog.size() - 1; i >= 0; i--) {
			if (lsDialog.get(i).isShowing() && lsDialog.get(i).findViewById(nId) != null) {
				return lsDialog.get(i).findViewById(nId);
			}
		}
		return null;
	}

	private static void clickGrid(GridView grid, int nPosition) {
		grid.performItemClick(grid.getAdapter().getView(nPosition, null, grid), nPosition, nPosition);
	}

	/** The list row of the album with that description (laid out on a tall screen), or null. */
	private static View item(ClassAlbumActivity album, String sDesc) {
		View decor = album.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 8000);
		ViewGroup lvAlbum = (ViewGroup) album.findViewById(R.id.albumListView);
		for (int i = 0; i < lvAlbum.getChildCount(); i++) {
			TextView txtDesc = (TextView) lvAlbum.getChildAt(i).findViewById(R.id.photoIntr);
			if (txtDesc != null && txtDesc.getText().toString().equals(sDesc)) {
				return lvAlbum.getChildAt(i);
			}
		}
		return null;
	}

	private static View comment(ClassAlbumActivity album, String sDesc, String sText) {
		LinearLayout lyComment = (LinearLayout) item(album, sDesc).findViewById(R.id.comment_container);
		for (int i = 0; i < lyComment.getChildCount(); i++) {
			if (((TextView) lyComment.getChildAt(i)).getText().toString().equals(sText)) {
				return lyComment.getChildAt(i);
			}
		}
		return null;
	}

	private CsvTable table(String sName) throws Exception {
		return rule.server.getData().table("album/" + sName);
	}
}
