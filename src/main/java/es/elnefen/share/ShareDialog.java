/*
 * Builds a dialog that lists the installed apps a piece of content can be shared to, plus a close
 * row and an always-present email row. Construction only stores the content fields, and onCreate
 * fills mShareItems, binds it through ShareAdapter wrapped in a scale-in animation adapter, and
 * sizes the window to its content. A row click is dispatched in onItemClick by the row view's tag
 * string, and each branch builds an ACTION_SEND intent aimed at one package, starts it and logs a
 * tracking event. Failures in a branch are caught and shown as a toast instead of propagating.
 */
package es.elnefen.share;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingLeftInAnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingRightInAnimationAdapter;

import es.elnefen.share.model.Share;
import es.elnefen.tracking.TrackingManager;
import es.briravel.thef1.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareDialog extends Dialog implements AdapterView.OnItemClickListener{

	private Context mContext;
	private Activity mActivity;
	private File mImagenFile;
	private String mIdSeccion;
	private String mUrl;
	private String mTitulo;
	private String mTexto;
	private ListView mShareList;
	/**
	 * Row order of the dialog; index 0 is always the close entry, and the labels here are the
	 * strings onItemClick switches on.
	 */
	private ArrayList<Share> mShareItems = new ArrayList<Share>();
	private ShareAdapter mShareAdapter;
	private AnimationAdapter mAnimAdapter;
	/**
	 * When true, the Pinterest branch sends mImagenUrl instead of mUrl.
	 */
	private boolean mIsGaleria;
	private String mImagenUrl;
	/**
	 * When true, Facebook, Twitter and Pinterest rows are omitted and the email body is the plain
	 * text with no attachment.
	 */
	private boolean mIsHoroscopo;

	/**
	 * Only stores its arguments, and the list and adapters are built later in onCreate; mActivity
	 * is kept apart from context because the permission check and startActivityForResult run
	 * against it.
	 */
	public ShareDialog(Context context, Activity activity, String idSeccion, String url, String titulo, String texto, File imagenFile, String imagenUrl, boolean isGaleria, boolean isHoroscopo) {
		super(context, R.style.CustomBlackTransparentDialog);
		
		mContext = context;
		mActivity = activity;
		mIdSeccion = idSeccion;
		mUrl = url;
		mTitulo = titulo;
		mTexto = texto;
		mImagenFile = imagenFile;
		mImagenUrl = imagenUrl;
		mIsGaleria = isGaleria;
		mIsHoroscopo = isHoroscopo;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_dialog);
        
        // Must run before ShareAdapter is created so the adapter receives the filled list.
        generateList();
		mShareList = (ListView) findViewById(android.R.id.list);
		mShareList.setDividerHeight(0);
		mShareList.setSelector(R.drawable.selector_listview);
		mShareList.setOnItemClickListener(this);
		mShareAdapter = new ShareAdapter(getContext(), mShareItems);
		
		setScaleAdapter();
		
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        // WRAP_CONTENT in both directions lets the dialog shrink to the number of share rows.
        this.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP|Gravity.LEFT;
    }
	
	private void setAlphaAdapter(){
		if(!(mAnimAdapter instanceof AlphaInAnimationAdapter)){
			mAnimAdapter = new AlphaInAnimationAdapter(mShareAdapter);
			mAnimAdapter.setAbsListView(mShareList);
			mShareList.setAdapter(mAnimAdapter);
		}
	}
	
	private void setLeftAdapter(){
		if(!(mAnimAdapter instanceof SwingLeftInAnimationAdapter)){
			mAnimAdapter = new SwingLeftInAnimationAdapter(mShareAdapter); 
			mAnimAdapter.setAbsListView(mShareList);
			mShareList.setAdapter(mAnimAdapter);
		}
	}
	
	private void setRightAdapter(){
		if(!(mAnimAdapter instanceof SwingRightInAnimationAdapter)){
			mAnimAdapter = new SwingRightInAnimationAdapter(mShareAdapter);
			mAnimAdapter.setAbsListView(mShareList);
			mShareList.setAdapter(mAnimAdapter);
		}
	}
	
	private void setBottomAdapter(){
		if(!(mAnimAdapter instanceof SwingBottomInAnimationAdapter)){
			mAnimAdapter = new SwingBottomInAnimationAdapter(mShareAdapter);
			mAnimAdapter.setAbsListView(mShareList);
			mShareList.setAdapter(mAnimAdapter);
		}
	}
	
	private void setBottomRightAdapter(){
		mAnimAdapter = new SwingBottomInAnimationAdapter(new SwingRightInAnimationAdapter(mShareAdapter));
		mAnimAdapter.setAbsListView(mShareList);
		mShareList.setAdapter(mAnimAdapter);
	}
	
	/**
	 * Wraps the plain adapter only when the current wrapper is not already a scale-in one, so
	 * repeated calls do not stack wrappers; setAbsListView is called before setAdapter so the
	 * animation adapter knows which list it animates.
	 */
	private void setScaleAdapter(){
		if(!(mAnimAdapter instanceof ScaleInAnimationAdapter)){
			mAnimAdapter = new ScaleInAnimationAdapter(mShareAdapter);
			mAnimAdapter.setAbsListView(mShareList);
			mShareList.setAdapter(mAnimAdapter);
		}
	}
	
	/**
	 * Builds rows by explicit index, with position tracking the last filled slot. Example: with
	 * only the Twitter and WhatsApp apps installed, close goes to 0, Twitter to 1, Email to 2 and
	 * Whatsapp to 3. With mIsHoroscopo set, only close, Email and possibly Whatsapp appear.
	 */
	private void generateList(){
		int position = 0;
		mShareItems.add(0, new Share(R.drawable.share_close, ""));
		
		if(verifyApp("com.facebook.katana") && !mIsHoroscopo){
			mShareItems.add(1, new Share(R.drawable.share_facebook, "Facebook"));
			position = 1;
		}
		
		if(verifyApp("com.twitter.android") && !mIsHoroscopo)
			mShareItems.add(++position, new Share(R.drawable.share_twitter, "Twitter"));
		
		mShareItems.add(++position, new Share(R.drawable.share_email, "Email"));
		
		if(verifyApp("com.pinterest") && !mIsHoroscopo)
			mShareItems.add(++position, new Share(R.drawable.share_pinterest, "Pinterest"));

		// Whatsapp is inserted after the last counted slot without advancing position, which
		// leaves it as the final row.
		if(verifyApp("com.whatsapp"))
			mShareItems.add(position + 1, new Share(R.drawable.share_whatsapp, "Whatsapp"));
	}
	
	/**
	 * The switch expects each row view's tag to hold the label given to its Share in generateList,
	 * with the close row's label being the empty string; a tag matching no case does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch(view.getTag().toString()){		
			case "":
				try{
					// Dismissing is the whole action of the close row, and no tracking event is
					// sent for it.
					dismiss();
				}catch(Exception e){
					Toast.makeText(mContext, "Ha ocurrido un problema al compartir, inténtalo de nuevo más tarde", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			break;
	
			case "Facebook":
				try{
					Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, mUrl);
					sharingIntent.setPackage("com.facebook.katana");
					// setPackage limits the intent to one app, so if that app cannot take it
					// startActivity throws and the toast below is shown.
					mContext.startActivity(sharingIntent);
	
					// Tracking label is the section id and title joined by a dot, for example
					// section "news" and title "Race" give "news.Race".
					TrackingManager.tagEvent("share", "facebook", mIdSeccion + "." + mTitulo);
				}catch(Exception e){
					Toast.makeText(mContext, "Ha ocurrido un problema al compartir por Facebook, inténtalo de nuevo más tarde", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			break;
	
			case "Twitter":
				try{
					Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					// The tweet text is the title, a space, the URL and a fixed suffix.
					sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, mTitulo + " " + mUrl + " vía @example_handle");
					sharingIntent.setPackage("com.twitter.android");
					mContext.startActivity(sharingIntent);
	
					TrackingManager.tagEvent("share", "twitter", mIdSeccion + "." + mTitulo);
				}catch(Exception e){
					Toast.makeText(mContext, "Ha ocurrido un problema al compartir por Twitter, inténtalo de nuevo más tarde", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			break;
	
			case "Email":
				try{
					List<Intent> targetedShareIntents = new ArrayList<Intent>();
					Intent shareEmailIntent = new Intent(android.content.Intent.ACTION_SEND);
					shareEmailIntent.setType("text/html");
					// Lists every activity that accepts an HTML ACTION_SEND, so one targeted
					// intent can be built per resolver.
					List<ResolveInfo> resInfo = mContext.getPackageManager().queryIntentActivities(shareEmailIntent, 0);
					if (!resInfo.isEmpty()){
						for (ResolveInfo info : resInfo) {
							String packageName = info.activityInfo.packageName;
							
							Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
							targetedShareIntent.setType("text/html");
							// Html.fromHtml turns any markup in the title into plain text for the
							// subject.
							targetedShareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "No te pierdas: " + Html.fromHtml(mTitulo));
							// Only the listed mail packages, or any package whose name contains
							// "mail", receive a body and are added to the chooser; other resolvers
							// are built but dropped.
							if(	"com.google.android.gm".equals(packageName) 					//Gmail
								|| "com.microsoft.office.outlook".equals(packageName) 			//Outlook
								|| "com.yahoo.mobile.client.android.mail".equals(packageName)	//Yahoo Mail
								|| "com.google.android.apps.inbox".equals(packageName)			//Inbox
							    || packageName.contains("mail")									//Otros clientes
							){
								String body = mTexto;
								// For non-horoscope content the body becomes an HTML page that
								// links the title to mUrl and appends the text and a footer;
								// Html.fromHtml below converts it to styled text for EXTRA_TEXT.
								if(!mIsHoroscopo){
									body = "<!DOCTYPE html>" +
											"<html><body>" +
										  	"<a href='" + mUrl + "'>" + mTitulo + "</a><br><br>" +
											mTexto +
										  	"Más detalles en <a href='" + mUrl + "'>http://www.news.example/</a><br><br>" +
										  	"Enviado desde la aplicación GP Live! para Android. <a href='http://alerts.example/UAapp/Init?App=tf1'>¡Descárgatela ya!</a>" +
										  	"</body></html>";

									// The image is attached only when a file exists and the
									// write-storage permission has been granted, so a missing
									// permission just sends the mail without it.
									if(mImagenFile != null && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
										targetedShareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(mImagenFile));
								}

								targetedShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(body));

								targetedShareIntents.add(targetedShareIntent);
							}
							// setPackage acts on the same object already placed in the list, so
							// the added intents are still pinned to their package.
							targetedShareIntent.setPackage(packageName);
						}
						// The first matching intent becomes the chooser's main target and the rest
						// go into EXTRA_INITIAL_INTENTS. If no resolver matched, remove(0) throws
						// and the catch shows the email error toast.
						Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), mContext.getResources().getString(R.string.share));
						
						chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
						
						// Started through the activity with request code 1033, so any result goes
						// to that activity's onActivityResult, not to this dialog.
						mActivity.startActivityForResult(chooserIntent, 1033);
						
						TrackingManager.tagEvent("share", "email", mIdSeccion + "." + mTitulo);
					}
				}catch(Exception e){
					Toast.makeText(mContext, "Ha ocurrido un problema al compartir por Email, inténtalo de nuevo más tarde", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			break;

			case "Pinterest":
				try{
					Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
					// In gallery mode the shared text is the image URL, otherwise the content URL.
					sharingIntent.setType("text/*");
					if(!mIsGaleria)
						sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, mUrl);
					else
						sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, mImagenUrl);
					sharingIntent.setPackage("com.pinterest");
					mContext.startActivity(sharingIntent);

					TrackingManager.tagEvent("share", "pinterest", mIdSeccion + "." + mTitulo);
				}catch(Exception e){
					Toast.makeText(mContext, "Ha ocurrido un problema al compartir por Pinterest, inténtalo de nuevo más tarde", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			break;

			case "Instagram":
				try{
					Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
					sharingIntent.setType("image/*");
					sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(mImagenFile));
					sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, mTitulo + " " + mUrl + " vía example_account");
					sharingIntent.setPackage("com.instagram.android");
					mContext.startActivity(sharingIntent);

					TrackingManager.tagEvent("share", "instagram", mIdSeccion + "." + mTitulo);
				}catch(Exception e){
					Toast.makeText(mContext, "Ha ocurrido un problema al compartir por Instagram, inténtalo de nuevo más tarde", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			break;
			
			case "Whatsapp":
				try{
					Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
					sharingIntent.setType("text/*");
					// Only the URL is sent, with no title.
					sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, mUrl);
					sharingIntent.setPackage("com.whatsapp");
					mContext.startActivity(sharingIntent);

					TrackingManager.tagEvent("share", "whatsapp", mIdSeccion + "." + mTitulo);
				}catch(Exception e){
					Toast.makeText(mContext, "Ha ocurrido un problema al compartir por Whatsapp, inténtalo de nuevo más tarde", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			break;
		}
	}
	
	/**
	 * Returns true when the package manager knows the package name; getApplicationInfo throws
	 * NameNotFoundException for an uninstalled package, which leaves result false.
	 */
	private boolean verifyApp(String packageName){
		boolean result = false;
		try{
			mContext.getPackageManager().getApplicationInfo(packageName, 0);
			result = true;
		}catch(PackageManager.NameNotFoundException e){
		}
		return result;
	}
}
