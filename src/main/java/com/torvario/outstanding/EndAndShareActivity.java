/*
 * Shows the finished image after conversion and offers four actions: share through a ShareSDK
 * OnekeyShare sheet, upload the saved file to a server as multipart form data, open the pro
 * version's store page, or go back with result code 1. The isWaiting flag is set and cleared only
 * by the handler's messages 1 and 0. While it is set, a waiting overlay is shown and the share
 * button, the next button and the back key do nothing. Share callbacks send 0 when a platform
 * finishes, fails or cancels, and onStart sends 0 too, so returning to the screen hides the
 * overlay. The QZone share writes a down-scaled temporary JPEG whose path is kept in tmpImagePath
 * and deleted in onActivityResult.
 */
package com.torvario.outstanding;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;

@SuppressLint("ShowToast")
public class EndAndShareActivity extends Activity {
	
	private String imgPath;
	/**
	 * Empty rather than null so onActivityResult can test isEmpty without a null check; it is set
	 * only in the QZone branch of the share callback.
	 */
	private String tmpImagePath = "";
	/**
	 * True between handler message 1 and message 0; while true, the share button, the next button
	 * and the back key are ignored.
	 */
	private boolean isWaiting = false;
	private OnekeyShare ioks = null;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.endconverter_layout);
		
		// This can be null when the caller gives no "savePath" extra. The share sheet then carries
		// title and text but no image, and upload does nothing.
		imgPath = getIntent().getStringExtra("savePath");
		
		final Button shareButton = (Button) findViewById(R.id.endLayoutShareBtn);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Taps are ignored while a share is waiting on its result.
				if (!isWaiting) {
					// Removes the preferences file named share_sdk_0.xml from the app's
					// shared_prefs folder before initSDK runs.
					File f = new File("/data/data/"+getPackageName()+"/shared_prefs/share_sdk_0.xml");
			        if (f.exists()) {
			        	f.delete();
			        } 
					ShareSDK.initSDK(EndAndShareActivity.this);
					Platform wechat = ShareSDK.getPlatform(EndAndShareActivity.this, Wechat.NAME);
					// A stored Wechat login that is still valid is removed before each share.
					if ( wechat.isValid() ) { 
						wechat.removeAccount();
					} 
					
					 OnekeyShare oks = new OnekeyShare();
					 oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
						@Override
						public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
							// Called for the chosen platform before it shares. Every platform but
							// Email turns on the waiting overlay, which matches the Email skip in
							// the callbacks below that send message 0.
							if (platform.getName() != Email.NAME) {
								//开启循环
								Message message = new Message();
								message.what = 1;
								// dispatchMessage runs the handler's callback directly on the
								// current thread instead of queueing the message as sendMessage
								// does.
								handler.dispatchMessage(message);
							}
							// QZone gets a smaller copy of the shown image instead of imgPath:
							// tmp.jpg in the save folder is replaced, filled with the scaled
							// bitmap as JPEG at quality 90, and set as the share's image path.
							if (platform.getName() == QZone.NAME) {
								String pathString = getSaveFolder();
									pathString += "tmp.jpg";
									File file = new File(pathString);
									if (file.exists()) {
										file.delete();
									}			
									// Takes the bitmap shown on screen from
									// SelectConverterActivity, not the file at imgPath.
									Bitmap b = SelectConverterActivity.getShowedImage();
									// Halves until neither side is over 800: 2400x1000 becomes
									// 600x250.
									while (b.getWidth() > 800 || b.getHeight() > 800 ) {
										Matrix matrix = new Matrix(); 
										matrix.reset(); 
										matrix.postScale(0.5f, 0.5f);
										 // Each pass makes a new bitmap at half the width and
										 // height, with filtering on.
										 b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
								     }
									try {
										FileOutputStream	out = new FileOutputStream(file);
										b.compress(Bitmap.CompressFormat.JPEG, 90, out);
										//记录生成过的截图，以便关闭时删除
										tmpImagePath = pathString;
										//重设图片路径
										paramsToShare.setImagePath(pathString);
										out.flush();
										out.close();
									} catch (FileNotFoundException e) {
										// If the file cannot be opened, the exception is printed
										// and the share params keep their earlier image path.
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
							}
						}
					});
					 // Each outcome of the share sends message 0 through the handler queue to hide
					 // the overlay, again skipping Email.
					 oks.setCallback(new PlatformActionListener() {
						@Override
						public void onError(Platform platform, int action, Throwable t) {
							Log.d("share test", platform.getName()+"分享error");
							if (platform.getName() != Email.NAME) {
								//关闭循环
								Message message = new Message();
								message.what = 0;
								handler.sendMessage(message);	
							}
						}

						@Override
						public void onCancel(Platform platform, int action) {
							Log.d("share test", platform.getName()+"分享取消");
							if (platform.getName() != Email.NAME) {
								Message message = new Message();
								message.what = 0;
								handler.sendMessage(message);	
							}
						}

						@Override
						public void onComplete(Platform platform, int action,
								HashMap<String, Object> arg2) {
							Log.d("share test", platform.getName()+"分享成功");
							if (platform.getName() != Email.NAME) {
								Message message = new Message();
								message.what = 0;
								handler.sendMessage(message);
							}
						}
					});
				//关闭sso授权
				oks.disableSSOWhenAuthorize(); 
				oks.setTitle(getString(R.string.share));
				 oks.setTitleUrl("http://www.appmaker.example");
				 oks.setText(getResources().getString(R.string.share_text));
				oks.setNotification(R.drawable.ouricon , getResources().getString(R.string.app_name));
				if (imgPath != null) {
					 oks.setImagePath(imgPath);
				}	
				oks.show(EndAndShareActivity.this);
				}
			}
		});
		// Swaps between the pressed and normal backgrounds; returning false lets the click
		// listener still receive the tap.
		shareButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch(action) {
				case MotionEvent.ACTION_DOWN:						
					v.setBackgroundResource(R.drawable.sharebtn2);
					break;
				case MotionEvent.ACTION_UP:
					v.setBackgroundResource(R.drawable.sharebtn1);
					break;
					default:
						break;
				}
				return false;
			}
		});
		
		Button doNext = (Button) findViewById(R.id.endLayoutDoNextBtn);
		doNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!isWaiting) {
					// Sets result 1 for the calling activity, the same code the back key uses,
					// then closes.
					view.setBackgroundResource(R.drawable.endandbackbtn2);
					setResult(1);
					finish();
				}
			}
		});
		// Same press-state swap as the share button, using the next button's art.
		doNext.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch(action) {
				case MotionEvent.ACTION_DOWN:						
					v.setBackgroundResource(R.drawable.endandbackbtn2);
					break;
				case MotionEvent.ACTION_UP:
					v.setBackgroundResource(R.drawable.endandbackbtn1);
					break;
					default:
						break;
				}
				return false;
			}
		});
		
		// Uploads only when a path was passed in; unlike the other buttons, this tap is not
		// blocked by isWaiting.
		Button stoButton = (Button) findViewById(R.id.shareToOurBtn);
		stoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//上传到服务器
				if (imgPath != null) {
					// The network I/O may not run on the main thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							uploadImage();
						}
					}).start();
				}
			}
		});
		
		Button buyBtn = (Button) findViewById(R.id.buyProBtn);
		buyBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the pro version's store page in whatever app handles ACTION_VIEW for this
				// link.
				String urlString = "https://play.google.com/store/apps/details?id=com.torvario.outstandingpro";
				Uri uri = Uri.parse(urlString);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});
		buyBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch(action) {
				case MotionEvent.ACTION_DOWN:						
					v.setBackgroundResource(R.drawable.buyprobtn2);
					break;
				case MotionEvent.ACTION_UP:
					v.setBackgroundResource(R.drawable.buyprobtn1);
					break;
					default:
						break;
				}
				return false;
			}
				
		});
		
		ImageView imageView = (ImageView) findViewById(R.id.endLayoutImageView);
		// The image shown here comes from SelectConverterActivity's static accessor, the same
		// bitmap the QZone branch scales.
		imageView.setImageBitmap(SelectConverterActivity.getShowedImage());
		
		AdView ad = (AdView)findViewById(R.id.endaAdView);  
        // Loads a banner ad into the layout's AdView.
        ad.loadAd(new AdRequest());
		
	}

	/**
	 * Runs when a screen started for a result returns, and deletes the scaled QZone copy if one
	 * was written.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//由二级界面返回，删除临时文件
		if (!tmpImagePath.isEmpty()) {
			File file = new File(tmpImagePath);
			if (file.exists()) {
				file.delete();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onStart() {
		// Queues message 0 so that coming back from a share app hides the waiting overlay even if
		// no share callback arrived.
		Log.d("restart", "back");
		Message message = new Message();
		message.what = 0;
		handler.sendMessage(message);
		super.onStart();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			//点击后，若正在等待返回，废弃
			if (!isWaiting) {
				setResult(1);
				finish();
			}
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		// The back key is always consumed: it either closes the screen with result 1 or is ignored
		// while waiting. Other keys get the default handling.
		return true;
	}
	
	/**
	 * Posts the saved image as one multipart/form-data part named "uploadedfile". The body is laid
	 * out as: boundary line, disposition header, blank line, file bytes, CRLF, then the closing
	 * boundary ending in "--". Any exception's message is put in the window title. It runs off the
	 * main thread, so the toast and the title are handed back to it.
	 */
	private void uploadImage() {		
		// The target address is read from the default shared preferences key upload_url, falling
		// back to a built-in address.
		String actionUrl = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("upload_url", "http://192.168.1.195/upload/upload.php");
		
        String end = "\r\n"; 
        String twoHyphens = "--"; 
        // A random UUID serves as the multipart boundary, so in practice it will not occur inside
        // the file bytes.
        String boundary = UUID.randomUUID().toString(); 


        HttpURLConnection conn = null;
        try 
        { 
            URL url = new URL(actionUrl); 
            conn = (HttpURLConnection) url.openConnection(); 
            conn.setReadTimeout(10000); 
            // Chunked streaming sends the body in 128 KB chunks without a Content-Length, so the
            // connection does not buffer the whole body to compute a length.
            conn.setChunkedStreamingMode(128 * 1024);// 128K   
            conn.setDoInput(true); 
            conn.setDoOutput(true); 
            conn.setUseCaches(false); 
            conn.setRequestMethod("POST"); 

            conn.setRequestProperty("Connection", "Keep-Alive"); 
            conn.setRequestProperty("Charset", "UTF-8"); 
            conn.setRequestProperty("Content-Type", "multipart/form-data;" 
                    + "boundary=" + boundary); 

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream()); 
            dos.writeBytes(twoHyphens + boundary + end); 
            // The filename is the text after the last slash: for /sdcard/x/photo.jpg it is
            // photo.jpg. A path with no slash keeps the whole string, since lastIndexOf returns -1
            // and the substring starts at 0.
            dos.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\"; " 
                   + "filename=\"" + imgPath.substring(imgPath.lastIndexOf("/")+1) + "\""+ end); 
            dos.writeBytes(end); 

            FileInputStream fis = new FileInputStream(imgPath);
            byte[] buffer = new byte[8192]; // 8k 
            int count = 0; 
            try {
                while ((count = fis.read(buffer)) != -1) 
                { 
                    dos.write(buffer, 0, count); 
                } 
            } finally {
                fis.close(); 
            }

            dos.writeBytes(end); 
            dos.writeBytes(twoHyphens + boundary + twoHyphens + end); 
            dos.flush(); 

            // getInputStream waits for the server's reply, bounded by the 10 second read timeout;
            // only the reply's first line is read and shown in the toast.
            InputStream is = conn.getInputStream(); 
            InputStreamReader isr = new InputStreamReader(is, "utf-8"); 
            BufferedReader br = new BufferedReader(isr); 
            final String result = br.readLine();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(EndAndShareActivity.this, result, Toast.LENGTH_LONG).show();
                }
            });
            
            dos.close(); 
            is.close(); 

        } 
        catch (final Exception e) 
        { 
            e.printStackTrace(); 
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setTitle(e.getMessage());
                }
            });
        } 
        finally 
        { 
            // Closes the connection's streams too, also when writing or reading failed.
            if (conn != null) {
                conn.disconnect();
            }
        } 
	}
	
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Message 1 shows the overlay and sets isWaiting; message 0 hides it and clears the
			// flag. Each case acts only on a real change of state, so repeated messages of the
			// same kind do nothing. Returning false lets the Handler's own handleMessage run
			// afterwards.
			switch (msg.what) {
			//显示等待提示
			case 1:	
				if (!isWaiting) {
					findViewById(R.id.endWaitingLayout).setVisibility(View.VISIBLE);
					isWaiting = true;
				}
				break;
			//隐藏等待提示
			case 0:
				if (isWaiting) {
					findViewById(R.id.endWaitingLayout).setVisibility(View.GONE);
					isWaiting = false;
				}
				break;
			default:
				break;
			}
			return false;
		}
	});
	
	/**
	 * Returns a folder path that always ends in a slash, trying three places in order. First is
	 * external storage/<app_name>/download, when storage is mounted and both folders exist or can
	 * be made. Next is the app's cache directory. Last is /OutstandingDown, when the system root
	 * directory is writable. The cache path is assigned even when it is not writable, so a path is
	 * returned in every case.
	 */
	private String getSaveFolder() {
		Boolean flag=false;
		String savefolder="";
		String appname = getString(R.string.app_name);
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		       //sdcard状态为可读写
			savefolder = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+appname;
			File f = new File(savefolder);	   			
			if (!f.exists()&&Environment.getExternalStorageDirectory().canWrite()) {				
				f.mkdir();
			}
			if (f.exists()&&f.canWrite()) {
				savefolder += "/download";
				File file = new File(savefolder);	
				if (!file.exists()) {	//1.文件夹的创建   				
					file.mkdir();
				}
				if (file.exists()) {
					flag=true;
				}
			}
			// The slash is added even when the download folder could not be made; the cache step
			// then overwrites this value.
			savefolder+="/";
		}
		if (!flag) {
			File f = getCacheDir();
			if (!f.exists()) {
				f.mkdir();
			}
			savefolder = f.getAbsolutePath()+"/";
			if (f.exists()&&f.canWrite()) {
				flag=true;
			}
		}
		if (!flag) {
			File f = Environment.getRootDirectory();			
			if (f.canWrite()) {
				String path = "/OutstandingDown";	
				File file = new File(path);	
				if (!file.exists()) {
					file.mkdir();
				}
				if (file.exists()) {
					savefolder = path + "/";
				} 
			}
		}
		return savefolder;
	}
	
	
}
