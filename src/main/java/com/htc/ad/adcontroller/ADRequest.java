/*
 * Performs one ad fetch over HTTP and hands the result to a callback. Callers set fields through
 * the setters and then call send. send checks the network and runs performRequest, which builds
 * the parameter map with fillParams and issues a GET or POST. parseResponse then turns the body
 * into AD objects on an ADFetcherResponse, and notifyListener passes it to the ADFetchCallback.
 * Request state lives in fields, so the client id and response body from one send stay in place
 * until the next one overwrites them.
 */
package com.htc.ad.adcontroller;

import android.content.Context;

import com.htc.ad.common.Logger;
import com.htc.ad.common.RequestReporter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class ADRequest {
	
	private static final String TAG = "htcAD.ADRequset";
	private final String apiPath = "/api/adservice/v1/ad/";
	private final String host;
	private final HttpMethodType httpMethod;
	/**
	 * Raw map rebuilt by fillParams on every request; a GET turns it into the query string and a
	 * POST into the JSON body.
	 */
	private HashMap params;
	private ADFetchCallback listener = null;
	private int fetchId = 0;
	private ADType adType = ADType.AD_TYPE_UNKNOWN;
	private String pid = "";
	private String appId = "";
	private String sdkVersion = "";
	private String resolution = "";
	private int count = 0;
	private String clientId = "";
	private String player = "";
    private final Context context;
    private String responseBody;
    
	public ADRequest(Context context, String host, HttpMethodType httpMethod){
		Logger.getInstance().d(TAG, "ADRequest host:" + host);
		this.context = context;
		this.host = host;
		this.httpMethod = httpMethod;
	}
	
	/**
	 * Builds host + apiPath + pid + "?" followed by the other parameters as key=value pairs, each
	 * value URL-encoded, joined with "&".
	 */
	private String buildUrl(String host, HashMap base) throws IOException { 
		// An empty map returns host unchanged after a warning, so the request goes to the bare
		// host.
		if(base!=null&&base.isEmpty()){
			Logger.getInstance().w(TAG, "no parameter!");
		}
		else{
			host = host + apiPath + (String) base.get("pid") + "?";
			if (base != null){
				Iterator baseIt = base.entrySet().iterator();
				while(baseIt.hasNext()) {
					Map.Entry param = (Map.Entry) baseIt.next();
					String key = param.getKey().toString();
					String value = URLEncoder.encode(param.getValue().toString(), "UTF-8");
					Logger.getInstance().d(TAG,key + " : " + value);
					// Skips pid because it is already in the path; the key stored by fillParams is
					// the same interned literal, so the reference comparison matches.
					if (key == "pid") continue;
					// Adds "&" only when another entry follows, giving "a=1&b=2" with no separator
					// after the last pair.
					if(baseIt.hasNext()){
						host = host + key + "=" + value + "&";
					}else{
						host = host + key + "=" + value;
					}
				}
			}    
		}
		
		return host;
	}
	
	private void parseResponse(ADFetcherResponse fetcherResponse) {
		
		ADJsonTranslator adTranslator = new ADJsonTranslator(context);
		// The translator needs the MAC address and client id before parsing.
		adTranslator.setMacAddress(NetworkUtils.getWlanMacAddress());
		adTranslator.setClientId(clientId);
		JsonTranslateResult result = adTranslator.parseResponse(responseBody);
		fetcherResponse.setError(result.getErrorType());
		Logger.getInstance().i(TAG, "AD count: " + result.getAdCount());

		if (result.getAdCount() > 0) {
			ArrayList<AD> adList = result.getAds();

			for (int i = 0; i < adList.size(); i++) {
				fetcherResponse.addAD(adList.get(i));
			}
		}

		// Stores the whole raw body as the session id; the fetch callback parses this JSON again
		// to attach ads to its queue entry.
		fetcherResponse.setSessionId(responseBody);
	} 
	
	private void notifyListener(ADFetcherResponse fetcherResponse, ADType adType){
		// With no listener set, the result is dropped.
		if(listener!=null) listener.onFetched(adType, fetcherResponse);
	}
	
	private boolean performRequest() throws IOException, InterruptedException, JSONException{
		
		boolean isHttpRequestSuccess = false;
		String strUrl;
        
	    if(httpMethod == HttpMethodType.HTTPS_GET) {
	    	
	    	// Waits up to 10 rounds of 200 ms (about 2 s) for the client id, then continues with
	    	// whatever getClientId returns.
	    	int count = 0;
	    	while (!ClientIDHelper.isReady() && count++ < 10) {
	    		Thread.sleep(200);
	    	}
			clientId = ClientIDHelper.getClientId();
    		// Must run after clientId is assigned so that the client_id parameter carries it.
    		fillParams();
	        strUrl = buildUrl(host, params);

	    }
	    else {
	    	// A POST goes to host + apiPath with no query string; its params go in the body.
	    	fillParams();
	    	strUrl = host + apiPath;
	    }
	    //Log request Url
	    Logger.getInstance().d(TAG, "request:" + strUrl);
	    //Open connection
	    URL url = new URL(strUrl);
	    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	    // Connecting and reading each give up after 5 s and throw, which send catches.
	    urlConnection.setConnectTimeout(5000);
	    urlConnection.setReadTimeout(5000);
	    
	    if(httpMethod == HttpMethodType.HTTPS_GET){
	    	urlConnection.setRequestMethod("GET");
	    }
	    else if(httpMethod == HttpMethodType.HTTPS_POST){
	    	urlConnection.setDoOutput(true);
	    	urlConnection.setDoInput(true);
			urlConnection.setUseCaches(false);
			urlConnection.setAllowUserInteraction(false);
			urlConnection.setRequestProperty("Content-Type", "application/json");
			urlConnection.setRequestMethod("POST");
		    // The connection is opened before the body is written to its output stream.
		    urlConnection.connect();
		    //json object
		    JSONObject jsonParam = new JSONObject();
		    HashMap postparams = params;
		    Iterator postparamsIt = postparams.entrySet().iterator();
			while(postparamsIt.hasNext()){
				Map.Entry pairs = (Map.Entry) postparamsIt.next();
				String key = pairs.getKey().toString();
				String value = pairs.getValue().toString();
				Logger.getInstance().d(TAG,key + " : " + value);
				// Every value is sent as a JSON string, so count 10 becomes "10".
				jsonParam.put(key, value);
			}
			Logger.getInstance().d(TAG,jsonParam.toString());
			byte[] outputBytes = jsonParam.toString().getBytes();
			//stream
            OutputStream os = urlConnection.getOutputStream();
            os.write(outputBytes);
            os.flush();
            os.close();
	    }
	    else{
	    	Logger.getInstance().e(TAG, "unknown method type!");
	    }

	    // The timed span covers getResponseCode and getResponseMessage, which wait for the
	    // server's reply.
	    long timeStart = System.currentTimeMillis();
	    //Read the response
        int responseCode = urlConnection.getResponseCode();
	    String responseMessage = urlConnection.getResponseMessage();
	    Logger.getInstance().d(TAG, "ResponseCode:" + Integer.toString(responseCode));
	    Logger.getInstance().d(TAG, "ResponseMessage:" + responseMessage);
	    long timeLasted = System.currentTimeMillis() - timeStart;
	    // Reported for every response code, before success is checked.
	    RequestReporter.getInstance(context).reportRequest(pid, Integer.toString(responseCode), Long.toString(timeLasted), responseMessage, apiPath);
	    // Only 200 counts as success; any other code leaves responseBody unchanged and the
	    // response error stays FAILED.
	    if(responseCode == HttpURLConnection.HTTP_OK){
	    	InputStream inputStream = urlConnection.getInputStream();
			this.responseBody = NetworkUtils.readStreamToString(inputStream);
	        isHttpRequestSuccess = true; 
	    }
	 	
		return isHttpRequestSuccess;
	}
	
	private void fillParams(){
		// A fresh map on each call means no entries carry over from earlier requests.
		this.params = new HashMap();
		this.params.put("adtype", adType.toString());
		this.params.put("pid", pid);
		this.params.put("appid", appId);
		this.params.put("os", "android");
		this.params.put("ua", "console");
		this.params.put("sdk", sdkVersion);
		this.params.put("res", resolution);
		this.params.put("count", Integer.toString(count));
		this.params.put("client_id", clientId);
		this.params.put("player", player);
	}

	void send() {
		Logger.getInstance().i(TAG, "send");
		ADFetcherResponse fetcherResponse = new ADFetcherResponse();
		fetcherResponse.setID(fetchId);
		// FAILED is the default; parseResponse replaces it with the translator's error type, and a
		// lost connection replaces it with NOINTERNET.
		fetcherResponse.setError(ADFetcherErrorType.ADFETCHER_ERROR_TYPE_FAILED);
			
		try{
			if (NetworkUtils.isNetworkAvailable(context)){
				if(performRequest()){
					parseResponse(fetcherResponse);
				}
			} else {
				Logger.getInstance().i(TAG, "connection is not available");
				fetcherResponse.setError(ADFetcherErrorType.ADFETCHER_ERROR_TYPE_NOINTERNET);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.getInstance().e(TAG, e.toString());
		}
		// Callback listener
		notifyListener(fetcherResponse, adType);
	} 
	
	void setFetchId(int id) {
		fetchId = id;
	}
	    
    void setAdType(ADType type) {
    	// UNKNOWN is ignored, so the previous type is kept.
    	if(type!=ADType.AD_TYPE_UNKNOWN) adType = type;
    }
    
    void setListener(ADFetchCallback callback){
    	listener = callback;
    }
    
    /**
     * A null pid is ignored.
     */
    void setPid(String pid) {
    	if(pid!=null) this.pid = pid;
    }
    
    void setCount(int count) {
    	// Zero or negative counts are ignored, so count stays 0 or the last positive value.
    	if(count>0) this.count = count;
    }
    
    void setAppId(String appId) {
    	if(appId!=null) this.appId = appId;
    }
    
    void setSdkVersion(String sdkVersion) {
    	if(sdkVersion!=null) this.sdkVersion = sdkVersion;
    }
    
    void setResolution(String resolution) {
    	if(resolution!=null) this.resolution = resolution;
    }
    
    void setPlayer(String player) {
    	if(player!=null) this.player = player;
    }
    
}
