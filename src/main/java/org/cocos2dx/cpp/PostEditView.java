/*
 * A full-screen Android overlay for writing either a post with up to three attached pictures or a
 * comment on a post, and sending it through HttpHelper. The constructor inflates the layout and
 * wires three ImageItem slots whose views carry string tags "0" to "2", so that shared click
 * listeners can find their slot. Tapping a slot opens the gallery, and onActivityResult shrinks
 * the chosen photo, compresses it to JPEG and uploads it at once. The server's image id is then
 * kept in that slot. Submit sends the text, plus any collected image ids, and onSuccess and
 * onFailure sort each response by comparing its task name with publishPostTaskName, otherwise
 * treating the callback tag as a slot index.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hangxun.xqendgame.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PostEditView extends RelativeLayout implements HttpHelper.HttpCallback {

	/**
	 * Appended as the token query parameter of the publish URLs; image uploads are sent without
	 * it.
	 */
	String tokenStr = null;
	/**
	 * Sent as the "postid" field when publishing a comment.
	 */
	String postId = null;
	EditText contentEdit = null;
	public ImageView image1 = null;
	public ImageView image2 = null;
	public ImageView image3 = null;
	public ImageView delete1 = null;
	public ImageView delete2 = null;
	public ImageView delete3 = null;
	TextView titleTextView;
	TextView errorTextView;
	/**
	 * Three slots; a slot's list index, its ImageItem.tag and its view tags all hold the same
	 * number, and upload callbacks use that number to find the slot.
	 */
	ArrayList<ImageItem> items = null;
	View submitProgress;
	/**
	 * Name of the pending publish request. The callbacks compare incoming task names against it to
	 * tell a publish response from an image upload; null or empty means no publish is pending.
	 */
	String publishPostTaskName = null;
	/**
	 * Set from the return of asynPostString and cleared by every publish callback; while true,
	 * further submits are ignored.
	 */
	boolean isPostPublishing = false;
	/**
	 * Slot chosen just before the gallery is launched, read back in onActivityResult; -1 until a
	 * slot has been tapped.
	 */
	int curSelectImage = -1;
	public static final String KHttpHost = "http://www.boardgame.example/myweb/";
	/**
	 * Request code passed to startActivityForResult when opening the gallery.
	 */
	public static final int ALBUM = 1003;  
	/**
	 * 0 selects the post title and the post callbacks; other values hide the picture slots and
	 * route callbacks to the comment handlers.
	 */
	int viewType;
	
	/**
	 * Implemented on the native side; called after a post or comment is published successfully.
	 */
	public static native void notifyUpdatePost();
	public static native void notifyUpdateComment();
	
	public PostEditView(Context context,String token,int type,String postid)
	{
		super(context);
		init(context, token, type, postid);
	}
	
	private void init(Context context,String token,int type,String postid)
	{
		tokenStr = token;
		viewType = type;
		postId = postid;
		LayoutParams p = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setLayoutParams(p);
		setClickable(true);
		// Inflated without a parent and then added with MATCH_PARENT, so the layout fills this
		// view.
		View root = View.inflate(context, R.layout.editpostlayout, null);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(root,param);
		contentEdit = root.findViewById(R.id.text_edit);
		titleTextView = root.findViewById(R.id.view_title_text);
		if (type == 0) {
			titleTextView.setText(R.string.view_title);
		}
		else {
			titleTextView.setText(R.string.comment_view_title);
		}
		Button Close = root.findViewById(R.id.close_btn);
		Close.setOnClickListener(close_click_listener);
		Button submit = root.findViewById(R.id.submit_btn);
		submit.setOnClickListener(submit_click_listener);
		submitProgress = root.findViewById(R.id.progress_submit);
		submitProgress.setVisibility(INVISIBLE);
		errorTextView = root.findViewById(R.id.submit_error_text_view);
		errorTextView.setText("");
		items = new ArrayList<ImageItem>();
		// Slot index i doubles as the upload tag, so a callback's tag maps straight back to
		// items.get(i).
		for (int i = 0; i < 3; i++) {
			ImageItem val = new ImageItem();
			val.tag = i;
			items.add(val);
		}
		items.get(0).imageView = root.findViewById(R.id.imageview_1);
		items.get(1).imageView = root.findViewById(R.id.imageview_2);
		items.get(2).imageView = root.findViewById(R.id.imageview_3);
		items.get(0).deleteView = root.findViewById(R.id.image_delete_1);
		items.get(1).deleteView = root.findViewById(R.id.image_delete_2);
		items.get(2).deleteView = root.findViewById(R.id.image_delete_3);
		items.get(0).progressView = root.findViewById(R.id.progress_1);
		items.get(1).progressView = root.findViewById(R.id.progress_2);
		items.get(2).progressView = root.findViewById(R.id.progress_3);
		items.get(0).maskView = root.findViewById(R.id.mask_1);
		items.get(1).maskView = root.findViewById(R.id.mask_2);
		items.get(2).maskView = root.findViewById(R.id.mask_3);
		items.get(0).refreshView = root.findViewById(R.id.error_1);
		items.get(1).refreshView = root.findViewById(R.id.error_2);
		items.get(2).refreshView = root.findViewById(R.id.error_3);
		
		// Tags are strings because every listener reads them with Integer.parseInt.
		items.get(0).imageView.setTag("0");
		items.get(1).imageView.setTag("1");
		items.get(2).imageView.setTag("2");
		items.get(0).deleteView.setTag("0");
		items.get(1).deleteView.setTag("1");
		items.get(2).deleteView.setTag("2");
		items.get(0).refreshView.setTag("0");
		items.get(1).refreshView.setTag("1");
		items.get(2).refreshView.setTag("2");
		items.get(0).imageView.setOnClickListener(click_listener);
		items.get(1).imageView.setOnClickListener(click_listener);
		items.get(2).imageView.setOnClickListener(click_listener);
		items.get(0).deleteView.setOnClickListener(delete_click_listener);
		items.get(1).deleteView.setOnClickListener(delete_click_listener);
		items.get(2).deleteView.setOnClickListener(delete_click_listener);
		items.get(0).refreshView.setOnClickListener(refresh_click_listener);
		items.get(1).refreshView.setOnClickListener(refresh_click_listener);
		items.get(2).refreshView.setOnClickListener(refresh_click_listener);

		// Overlays start hidden, so an empty slot shows only its image.
		items.get(0).deleteView.setVisibility(INVISIBLE);
		items.get(1).deleteView.setVisibility(INVISIBLE);
		items.get(2).deleteView.setVisibility(INVISIBLE);
		items.get(0).progressView.setVisibility(INVISIBLE);
		items.get(1).progressView.setVisibility(INVISIBLE);
		items.get(2).progressView.setVisibility(INVISIBLE);
		items.get(0).maskView.setVisibility(INVISIBLE);
		items.get(1).maskView.setVisibility(INVISIBLE);
		items.get(2).maskView.setVisibility(INVISIBLE);
		items.get(0).refreshView.setVisibility(INVISIBLE);
		items.get(1).refreshView.setVisibility(INVISIBLE);
		items.get(2).refreshView.setVisibility(INVISIBLE);
		// Comments carry no pictures, so the whole slot container is removed from the layout.
		if (type != 0) {
			//comment
			root.findViewById(R.id.image_icon_container).setVisibility(View.GONE);
		}
		// Requests storage read access up front, so a later tap on a slot is more likely to find
		// it already granted.
		checkPermission();
	}
	
	/**
	 * Cancels pending requests and hides the view without removing it, so the same instance can be
	 * shown again.
	 */
	View.OnClickListener close_click_listener = new View.OnClickListener() {
		public void onClick(View v) {
			stopAllAction();
			setVisibility(INVISIBLE);
			if (AppActivity.getActivity()!=null) {
        		AppActivity.getActivity().setEnableVirtualButton(false);
                AppActivity.getActivity().hideVirtualButton();
        	}
		}
	};
	View.OnClickListener submit_click_listener = new View.OnClickListener() {
		public void onClick(View v) {
			// viewType 1 publishes a comment; any other value takes the post path.
			if (viewType == 1) { 
				//comment
				submitComment();
			}
			else if(!isPostPublishing) {
				String strContent = contentEdit.getText().toString();
				// Empty text is rejected with a message and nothing is sent.
				if (strContent == null || strContent.length() <= 0) {
					errorTextView.setText(R.string.upload_error_2);
					return;
				}
				boolean canUpload = true;
				// Publishing waits until no slot is still uploading, so every attached picture
				// already has its server id.
				for (int i = 0; i < items.size(); i++)
				{
					if (items.get(i).isUploading == true) {
						canUpload = false;
						break;
					}
				}
				if (canUpload == false) {
					errorTextView.setText(R.string.upload_error_1);
					return;
				}
				// Escaping is needed because the text is placed inside quotes by String.format
				// below.
				strContent = String2JsonString(strContent);
				String imageId[] = {"","",""};
				// Filled slots are packed to the front: if only slots 0 and 2 hold ids "a" and
				// "c", the body gets image1 "a", image2 "c" and image3 "".
				int pos = 0;
				if (items.get(0).imageId != null && items.get(0).imageId.length() > 0) {
					imageId[pos] = items.get(0).imageId;
					pos++;
				}
				if (items.get(1).imageId != null && items.get(1).imageId.length() > 0) {
					imageId[pos] = items.get(1).imageId;
					pos++;
				}
				if (items.get(2).imageId != null && items.get(2).imageId.length() > 0) {
					imageId[pos] = items.get(2).imageId;
					pos++;
				}
				String reqString = String.format("{\"content\":\"%s\",\"image1\":\"%s\",\"image2\":\"%s\",\"image3\":\"%s\"}", strContent,imageId[0],imageId[1],imageId[2]);
				// Cancelling the previous publish first means only the newest task name can match
				// in the callbacks.
				if (publishPostTaskName != null && publishPostTaskName.length() > 0) {
					HttpHelper.getInstance().cancelRequest(publishPostTaskName);
				}
				publishPostTaskName = HttpHelper.getInstance().getTaskName();
				String url = KHttpHost + "xqpublishpost.action?token=" + tokenStr;
				// Tag 0 is passed here, but publish responses are recognised by task name rather
				// than by tag.
				boolean ret = HttpHelper.getInstance().asynPostString(AppActivity.getActivity(), publishPostTaskName, url, reqString, 0, PostEditView.this);
				errorTextView.setText("");
				submitProgress.setVisibility(VISIBLE);
				isPostPublishing = ret;
			}
		}
	};
	
	/**
	 * If the permission is missing, checkPermission asks for it and the tap is dropped, so the
	 * user has to tap again after granting it.
	 */
	View.OnClickListener click_listener = new View.OnClickListener() {
		public void onClick(View v) {
			if (checkPermission() == false) {
				return ;
			}
			String tag = (String) v.getTag();
			int val = Integer.parseInt(tag);
			ImageItem item = items.get(val);
			// A slot that is still uploading cannot be replaced.
			if (item.isUploading == false)
			{
				curSelectImage = val;
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_PICK);
				intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// The slot index is stored beforehand because the picked image comes back later
				// through onActivityResult.
				AppActivity.getActivity().startActivityForResult(intent, ALBUM);
			}
		}
	};
	/**
	 * Resets one slot to its empty camera icon, cancelling its upload and dropping its data and
	 * server id. onSuccess also calls it on every slot to clear them after a post is published.
	 */
	View.OnClickListener delete_click_listener = new View.OnClickListener() {
		public void onClick(View v) {
			String tag = (String) v.getTag();
			int val = Integer.parseInt(tag);

			ImageItem item = items.get(val);
			if (item.uploadingTaskName != null && item.uploadingTaskName.length() > 0) {
				HttpHelper.getInstance().cancelRequest(item.uploadingTaskName);
			}
			item.uploadingTaskName = "";
			item.deleteView.setVisibility(View.INVISIBLE);
			item.imageView.setImageResource(R.mipmap.icon_camera);
			item.isUploading = false;
			item.bitmap = null;
			item.imageData = null;
			item.progressView.setVisibility(View.INVISIBLE);
			item.maskView.setVisibility(View.INVISIBLE);
			item.imageId = "";
			item.refreshView.setVisibility(View.INVISIBLE);

		}
	};
	/**
	 * Retries an upload using the image bytes the slot already holds, with no new gallery pick.
	 */
	View.OnClickListener refresh_click_listener = new View.OnClickListener() {
		public void onClick(View v) {
			String tag = (String) v.getTag();
			int val = Integer.parseInt(tag);
			ImageItem item = items.get(val);
			startUpload(item);
		}
	};
	/**
	 * Shows the busy overlays and clears imageId, so that a stale id cannot be submitted while the
	 * new upload runs. Any earlier upload for the slot is cancelled, and item.tag is passed as the
	 * request tag so the callback can find the slot. isUploading mirrors whether the request was
	 * started.
	 */
	private void startUpload(ImageItem item) {
		item.deleteView.setVisibility(View.VISIBLE);
		item.progressView.setVisibility(View.VISIBLE);
		item.maskView.setVisibility(View.VISIBLE);
		item.refreshView.setVisibility(View.INVISIBLE);
		item.imageId = "";
		if (item.uploadingTaskName != null && item.uploadingTaskName.length() > 0) {
			HttpHelper.getInstance().cancelRequest(item.uploadingTaskName);
		}
		item.uploadingTaskName = HttpHelper.getInstance().getTaskName();
		String url = KHttpHost + "xquploadimage.action";
		boolean ret = HttpHelper.getInstance().asynPostFile(AppActivity.getActivity(), item.uploadingTaskName, url, item.imageData, item.tag, this);
		item.isUploading = ret;
	}
	/**
	 * Same flow as a post submit, but there is no image check and the body carries only postid and
	 * content.
	 */
	private void submitComment() {
		if (isPostPublishing == true) {
			return;
		}
		String strContent = contentEdit.getText().toString();
		if (strContent == null || strContent.length() <= 0) {
			errorTextView.setText(R.string.upload_error_2);
			return;
		}
		strContent = String2JsonString(strContent);
		String reqString = String.format("{\"postid\":\"%s\",\"content\":\"%s\"}",postId, strContent);
		if (publishPostTaskName != null && publishPostTaskName.length() > 0) {
			HttpHelper.getInstance().cancelRequest(publishPostTaskName);
		}
		publishPostTaskName = HttpHelper.getInstance().getTaskName();
		String url = KHttpHost + "xqpublishcomment.action?token=" + tokenStr;
		boolean ret = HttpHelper.getInstance().asynPostString(AppActivity.getActivity(), publishPostTaskName, url, reqString, 0, PostEditView.this);
		errorTextView.setText("");
		submitProgress.setVisibility(VISIBLE);
		isPostPublishing = ret;
	}
	/**
	 * Escapes text for a JSON string literal: quote, backslash and slash get a backslash, the
	 * named control characters become their short escapes, and other characters from 0x00 to 0x1F,
	 * as well as 0x7F, are dropped. For example, the text a"b plus a line break becomes a\"b\n.
	 * Characters above 0x7F are copied unchanged.
	 */
	public  String String2JsonString(String src) {  
        StringBuilder builder = new StringBuilder();  
        for(int i = 0; i < src.length(); i++){
            char b = src.charAt(i);
            switch (b) {  
            case '"':  
            builder.append("\\\"");  
                break;  
            case '\\':  
                builder.append("\\\\");  
                break;  
            case '/':  
                builder.append("\\/");  
                break;  
            case '\b':  
                builder.append("\\b");  
                break;  
            case '\f':  
                builder.append("\\f");  
                break;  
            case '\n':  
                builder.append("\\n");  
                break;  
            case '\r':  
                builder.append("\\r");  
                break;  
            case '\t':  
                builder.append("\\t");  
                break;  
            default:  
                // other control characters are dropped
                if((b >= 0x00 && b <= 0x1F) || b == 0x7F)  
                continue;  
            else  
                builder.append(b);  
            }  
        }  
        return builder.toString();  
    }
	/**
	 * On API 23 and later, returns false after requesting READ_EXTERNAL_STORAGE with request code
	 * 101 if it is not yet granted. Earlier versions grant it at install, so the method returns
	 * true.
	 */
	boolean checkPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			String[] permissions = {
					"android.permission.READ_EXTERNAL_STORAGE"
			};

			for(String str : permissions){
				if(AppActivity.getActivity().checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED){
					AppActivity.getActivity().requestPermissions(permissions, 101);
					return false;
				}
			}
			return true;
		}
		return true;
	}
	/**
	 * Uses two passes: the first reads only the image bounds, and the second decodes with a
	 * power-of-two inSampleSize. Halving continues while both halves stay at least WIDTH. For
	 * 3000x2000 and WIDTH 400: 1500x1000 gives scale 2, 750x500 gives scale 4, and then 375 is
	 * below 400, so the result is about 750x500. Returns null on IOException or if the decode
	 * fails.
	 */
	public Bitmap decodeFile(File f, int WIDTH){
		Bitmap b = null;
		try {
			//Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			FileInputStream fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);
			fis.close();

			int scale = 1;
			int width = o.outWidth, height = o.outHeight;
			while (width / 2 >= WIDTH && height / 2 >= WIDTH) {
				width /= 2; height /= 2; scale *= 2;
			}
			//Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			fis = new FileInputStream(f);
			b = BitmapFactory.decodeStream(fis, null, o2);
			fis.close();
		} catch (IOException e) {
		}
		return b;
	}
	/**
	 * Uses the slot stored in curSelectImage, resolves the content Uri to a file path, and then
	 * decodes the image so that its shorter side stays near 400 pixels.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK) {
			ImageItem item = items.get(curSelectImage);
			Uri uri = data.getData();
			String results = getPhotosPath.getPath(AppActivity.getActivity(), uri);
			File f = new File(results);
			Bitmap bitmap = decodeFile(f,400);
			if (bitmap != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Stores JPEG bytes at quality 70, which are the bytes that startUpload sends.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
				item.imageData = baos.toByteArray();
				item.bitmap = bitmap;
				try {
					baos.close();
				} catch(Exception e){
				}
			}
			if (item.imageData != null && item.bitmap != null) {
				item.imageView.setImageBitmap(item.bitmap);
				startUpload(item);
			}
		}
	}
	/**
	 * In post mode, a task name equal to publishPostTaskName is a publish failure. Any other name
	 * is treated as an image upload, with the tag used as the slot index. A failed slot keeps its
	 * bytes and shows the mask and the refresh button for a retry.
	 */
	@Override
	public void onFailure(String taskName, int tag, int statusCode) {
		if (viewType != 0) {
			onFailureForComment(taskName,tag,statusCode);
		}
		else if (publishPostTaskName != null && taskName.compareTo(publishPostTaskName) == 0) {
			isPostPublishing = false;
			errorTextView.setText(R.string.upload_error_3);
			publishPostTaskName = null;
			submitProgress.setVisibility(INVISIBLE);
		}
		else {
			ImageItem item = items.get(tag);
			item.isUploading = false;
			item.deleteView.setVisibility(View.VISIBLE);
			item.progressView.setVisibility(View.INVISIBLE);
			item.maskView.setVisibility(View.VISIBLE);
			item.refreshView.setVisibility(View.VISIBLE);
			item.imageId = "";
		}
	}
	
	/**
	 * Only publish failures are handled, since the comment view shows no picture slots.
	 */
	public void onFailureForComment(String taskName, int tag, int statusCode) {
		if (publishPostTaskName != null && taskName.compareTo(publishPostTaskName) == 0) {
			isPostPublishing = false;
			errorTextView.setText(R.string.upload_error_3);
			publishPostTaskName = null;
			submitProgress.setVisibility(INVISIBLE);
		}
		
	}
	
	/**
	 * A response counts as success only if its JSON "status" is "0". A missing status, another
	 * value, an empty body or JSON that fails to parse all take the failure path.
	 */
	@Override
	public void onSuccess(String taskName, int tag, String result) {
		if (viewType != 0) {
			onSuccessForComment(taskName,tag,result);
		}
		else if (publishPostTaskName != null && taskName.compareTo(publishPostTaskName) == 0) {
			boolean isok = false;
			if (result != null && result.length() > 0) {
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					String status = obj.optString("status");

					if (status.compareTo("0") == 0) {
						isok = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			if (isok == true) {
				isPostPublishing = false;
				publishPostTaskName = null;
				errorTextView.setText("");
				contentEdit.setText("");
				submitProgress.setVisibility(INVISIBLE);
				Toast.makeText(AppActivity.getActivity(), R.string.publish_succeed, Toast.LENGTH_LONG).show();
				// After the native side is notified, every slot is cleared through the delete
				// listener, which also cancels any leftover uploads.
				notifyUpdatePost();
				for (int i = 0; i < items.size(); i++) {
					delete_click_listener.onClick(items.get(i).deleteView);
				}
			} else {
				isPostPublishing = false;
				errorTextView.setText(R.string.publish_error);
				publishPostTaskName = null;
				submitProgress.setVisibility(INVISIBLE);
			}
		} else {
			// Image upload response: the "imageid" value is stored in the slot. A failed upload is
			// passed to onFailure with 404, which switches the slot to its retry state.
			boolean isok = false;
			String imageId = "";
			if (result != null && result.length() > 0) {
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					String status = obj.optString("status");
					imageId = obj.optString("imageid");

					if (status.compareTo("0") == 0) {
						isok = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			if (isok == true) {
				ImageItem item = items.get(tag);
				item.isUploading = false;
				item.deleteView.setVisibility(View.VISIBLE);
				item.progressView.setVisibility(View.INVISIBLE);
				item.maskView.setVisibility(View.INVISIBLE);
				item.imageId = imageId;
			} else {
				onFailure(taskName,tag,404);
			}
		}
	}
	
	/**
	 * Comment counterpart of onSuccess. On success it clears the text field and notifies the
	 * native side; no slots need clearing.
	 */
	public void onSuccessForComment(String taskName,int tag,String result) {
		if (publishPostTaskName != null && taskName.compareTo(publishPostTaskName) == 0) {
			boolean isok = false;
			if (result != null && result.length() > 0) {
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					String status = obj.optString("status");

					if (status.compareTo("0") == 0) {
						isok = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			if (isok == true) {
				isPostPublishing = false;
				publishPostTaskName = null;
				errorTextView.setText("");
				contentEdit.setText("");
				submitProgress.setVisibility(INVISIBLE);
				notifyUpdateComment();
				Toast.makeText(AppActivity.getActivity(), R.string.publish_succeed, Toast.LENGTH_LONG).show();
			} else {
				isPostPublishing = false;
				errorTextView.setText(R.string.publish_error);
				publishPostTaskName = null;
				submitProgress.setVisibility(INVISIBLE);
			}
		} else {
			boolean isok = false;
			String imageId = "";
			if (result != null && result.length() > 0) {
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					String status = obj.optString("status");
					imageId = obj.optString("imageid");

					if (status.compareTo("0") == 0) {
						isok = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			if (isok == true) {
				ImageItem item = items.get(tag);
				item.isUploading = false;
				item.deleteView.setVisibility(View.VISIBLE);
				item.progressView.setVisibility(View.INVISIBLE);
				item.maskView.setVisibility(View.INVISIBLE);
				item.imageId = imageId;
			} else {
				onFailureForComment(taskName,tag,404);
			}
		}
	}
	
	/**
	 * Cancels the publish request and every slot upload, and sets their names to "" so that no
	 * pending request is cancelled twice.
	 */
	void stopAllAction() {
		if (publishPostTaskName != null && publishPostTaskName.length() > 0) {
			HttpHelper.getInstance().cancelRequest(publishPostTaskName);
			publishPostTaskName = "";
		}
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				ImageItem item = items.get(i);
				if (item.uploadingTaskName != null && item.uploadingTaskName.length() > 0) {
					HttpHelper.getInstance().cancelRequest(item.uploadingTaskName);
					item.uploadingTaskName = "";
				}
			}
		}
	}
}
