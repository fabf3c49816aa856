package customization.icons;

import android.net.Uri;
import android.text.TextUtils;

import app.contacts.model.ContactCard;
import app.contacts.model.IndexedLabel;
import app.retry.Filter2;
import app.retry.RetryBuilder;
import app.retry.RetrySchedule;
import app.retry.SecurityRetrySchedule;
import http.codec.HttpResult;
import http.codec.ResponseCallback;
import http.message.HttpRequest2;
import launcher.util.LauncherLog;

//responsible for fetching Icons from Customization service.
//Interface IconCallback is used to send back parsed response
public class IconFetcher  implements ResponseCallback
{
  //callback interface used to get responses
  public interface IconCallback
  {
  }
  
  public RetrySchedule client;
  public IconCallback callback;
  
  /**
   * The callback must be an IconManager, because onResponse casts it to that type.
   */
  public IconFetcher(IconCallback _callback)
  {
    callback = _callback;
    RetryBuilder builder = SecurityRetrySchedule.newBuilder();
    builder.attempts = 3;
    builder.filter = Filter2.ACCEPT_ALL;
    client = builder.build();
  }
  
  //callback interface used by HTTP api to return responses
  @Override
  public void onResponse(HttpResult _result, HttpRequest2 _request)
  {          
    //request failed
    if (_result.isSuccessful() != true)
    {
      
      // Only the last path segment is logged. An empty path logs "null".
      String url = TextUtils.isEmpty(_request.path) ? null : Uri.parse(_request.path).getLastPathSegment();
      LauncherLog.logErrorTagged(this, "Customization Service" , "Icon fetch request failed for " + url);
      ((IconManager)callback).onIconFetched(null); //exiting
      return;
    }
    
    //request succeeded, parse response
    IndexedLabel error = _result.parseBody(IndexedLabel.class);
    
    //response contains error
    if (error != null )
    {
      String url = TextUtils.isEmpty(_request.path) ? null : Uri.parse(_request.path).getLastPathSegment();
      LauncherLog.logErrorTagged(this, "Customization Service" ,  "Icon fetch response contains error for "+ url + " : " + error);
      ((IconManager)callback).onIconFetched(null); //exiting
      return;
    }
    
    //try to parse successful response
    ContactCard contact = _result.parseBody(ContactCard.class);    
    //fire callback, icon update will continue
    ((IconManager)callback).onIconFetched(contact);
  }
}
