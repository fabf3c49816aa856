package customization.icons;

import app.gems.ClientMonitor;
import app.retry.Filter2;
import app.retry.RetryBuilder;
import app.retry.RetrySchedule;
import app.retry.SecurityRetrySchedule;
import app.contacts.model.ContactPage;
import app.contacts.model.IndexedLabel;
import http.codec.HttpResult;
import http.codec.ResponseCallback;
import http.message.HttpRequest2;
import http.message.RequestContext;
import launcher.util.LauncherLog;

//responsible for fetching Customization Data from customization service.
//ConfigCallback receives the parsed response
public class CustomizationRequest  implements ResponseCallback
{
  
  //callback interface used to get responses
  public interface ConfigCallback
  {
  }
  
  public final ConfigCallback listener;
  //retry settings used for HTTP requests
  public final RetrySchedule<HttpResult> client;
  
  /**
   * The listener must be an IconManager, because onResponse casts it to that type.
   */
  public CustomizationRequest(ConfigCallback _callback)
  {
    this.listener = _callback;
    RetryBuilder builder = SecurityRetrySchedule.newBuilder();
    // Icon downloads in IconFetcher use the same retry settings: attempts set to 3 and an
    // accept-all filter.
    builder.attempts = 3;
    builder.filter = Filter2.ACCEPT_ALL;
    client = builder.build();
  }
  
  //used to send customization request to customization service
  public void requestCustomization()
  {
    LauncherLog.logInfoTagged(this, "Customization Service", "Send Customization service request");
    //compose request object
    HttpRequest2 request = HttpRequest2.get("com.garrobex.gdservice.launcher-customization",
        "/api/getlauncherdata?deviceType=Android", new HttpRequest2.HeaderList());
    //perform request
    ClientMonitor.AuthClientHolder.INSTANCE.client.enqueue(new RequestContext(request,this, client));
  }
  
  //callback interface used by HTTP api to return responses
  @Override
  public void onResponse(HttpResult _result, HttpRequest2 _request)
  {
    // A failed request, an error body or a null parsed config all reach the listener as null.
    // There it clears the updating flag and ends the cycle.
    LauncherLog.logInfoTagged(this, "Customization Service", "Customization service response received : " + _result.isSuccessful());
    
    //request failed
    if (_result.isSuccessful() != true)
    {
      ((IconManager)listener).onCustomizationReceived(null); 
      return;
    }
    
    //request succeeded, parse response
    IndexedLabel error = _result.parseBody(IndexedLabel.class);
    //response contains error
    if (error != null)
    {
      LauncherLog.logErrorTagged(this, "Customization Service", "Customization response contains error : " + error);
      ((IconManager)listener).onCustomizationReceived(null); 
      return;
    }
    //try to parse successful response
    ContactPage config = _result.parseBody(ContactPage.class);
    //fire callback
    ((IconManager)listener).onCustomizationReceived(config);
  }
}
