/*
 * Sends HTTP GET and POST requests through one shared, pooled client, and streams upload files
 * into POST bodies while broadcasting progress. doHttpRequestWithHttpClient builds the request
 * from a VMSCRequest (headers, User-Agent, content type, Range, body) and runs it with a retry
 * handler. For outbox uploads in the header or video step, the body is a CustomInputStreamEntity,
 * whose writeTo copies the file during execute and may wait while the file is still growing. For
 * requests carrying the raw-verb header, a CameraEventReceiver is registered for the length of the
 * call. Its stop broadcast stores a request in mVmscRequest, and the copy loops compare against
 * that field to end their wait.
 */
package selnevik.vms.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.HttpEntityEnclosingRequest;
import ch.boye.httpclientandroidlib.HttpRequest;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpVersion;
import ch.boye.httpclientandroidlib.NoHttpResponseException;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.HttpRequestRetryHandler;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.client.methods.HttpRequestBase;
import ch.boye.httpclientandroidlib.entity.AbstractHttpEntity;
import ch.boye.httpclientandroidlib.entity.ByteArrayEntity;
import ch.boye.httpclientandroidlib.entity.InputStreamEntity;
import ch.boye.httpclientandroidlib.impl.client.AbstractHttpClient;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.impl.conn.tsccm.ThreadSafeClientConnManager;
import ch.boye.httpclientandroidlib.params.BasicHttpParams;
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.params.HttpParams;
import ch.boye.httpclientandroidlib.protocol.HttpContext;

import selnevik.tdm.R;
import selnevik.vms.log.LogUploader;
import selnevik.vms.provider.ContentProviderManager;
import selnevik.vms.provider.Provider;
import selnevik.vms.structs.NetworkStatus;
import selnevik.vms.structs.UploadModeSendStep;
import selnevik.vms.structs.VMSCNetworkRequest;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSCRequest;
import selnevik.vms.structs.VMSCResponse;
import selnevik.vms.structs.VMSCResponseStatus;
import selnevik.vms.structs.VMSUploadRequest;
import selnevik.vms.util.UIUtil;
import selnevik.vms.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

import javax.net.ssl.SSLHandshakeException;

public class NetworkManager 
{
	private static final String TAG = NetworkManager.class.getSimpleName();
	/**
	 * Sent as the User-Agent header on every request built by doHttpRequestWithHttpClient.
	 */
	private static volatile String userAgent    ="Android";
	/**
	 * Created once by getHttpClient and shared by every NetworkManager instance and thread.
	 */
	private static volatile DefaultHttpClient mKillerHttpClient = null;
	/**
	 * Static, so at most one receiver is registered at a time across all instances; null means
	 * none is registered right now.
	 */
	private static volatile NetworkManager.CameraEventReceiver receiver = null;
	
	/**
	 * The in-flight marker for a stopped recording. It is written from
	 * CameraEventReceiver.onReceive and read by the upload loops on the request thread, so it is
	 * volatile.
	 */
	private volatile VMSCRequest mVmscRequest;
	
	public VMSCRequest getmVmscRequest() {
		return mVmscRequest;
	}

	public void setmVmscRequest(VMSCRequest mVmscRequest) {
		this.mVmscRequest = mVmscRequest;
	}
	
	/**
	 * Builds the shared client when the class loads, so later getHttpClient calls only return it.
	 */
	static
	{
		userAgent = "Android";
		
		getHttpClient();
	}
    /**
     * Synchronized on the class, so concurrent first calls create only one client. The pool allows
     * 10 connections per route and 10 in total. Connects time out after 30 s and socket reads
     * after 60 s.
     */
    public static synchronized HttpClient getHttpClient()
    {
    	if(null == mKillerHttpClient)
    	{
    		ThreadSafeClientConnManager mgr = new ThreadSafeClientConnManager();
    		mgr.setDefaultMaxPerRoute(10);
    		mgr.setMaxTotal(10);
    		
    		HttpParams params = new BasicHttpParams();
    		params.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
    		params.setParameter("http.protocol.handle-redirects", true);
    		
    		HttpConnectionParams.setConnectionTimeout(params, 30000);
    		HttpConnectionParams.setLinger(params, 0);
    		HttpConnectionParams.setTcpNoDelay(params, true);
    		HttpConnectionParams.setSoTimeout(params, 60000);
    		HttpConnectionParams.setStaleCheckingEnabled(params, true);
    		HttpConnectionParams.setSocketBufferSize(params, (64 * 1024));
    		
            mKillerHttpClient = new DefaultHttpClient(mgr, params);
    	} 
    	return mKillerHttpClient;
    }

    //------------------------------------------------------------------------------------------
	public synchronized VMSCResponse doHttpRequestWithHttpClient(Context activityContext, VMSCNetworkRequest vmscNetworkRequest)
    {
    	VMSCResponse retResponse = new VMSCResponse();
    	retResponse.setVmscRequest(vmscNetworkRequest.getVmscReq());
    	
    	// Returns before any receiver is registered, so the finally block below is not reached on
    	// this path.
    	if( false == Util.isInternetConnectionAvaliable(activityContext, false))
    	{
    		retResponse.setErrorCode(NetworkStatus.NO_INTERNET_CONNECTION);
    		return retResponse;
    	}
    	
    	try 
    	{
    		VMSCRequest vmscRequest = vmscNetworkRequest.getVmscReq();  		
    		
    		try
    		{
    			// Logs only the last path segment, e.g. "/list" for a URL ending in "/api/list".
    			// If the URL is null or the substring throws, the fallback message is logged
    			// instead.
    			LogUploader.addLog(TAG, "doHttpRequest(starting)  ->" + vmscRequest.getUrl().substring(vmscRequest.getUrl().lastIndexOf("/")));
    		}
    		catch(Exception e)
    		{
    			LogUploader.addLog(TAG, "doHttpRequest(starting) ");
    		}
    		    		
    		HttpRequestBase httpRequest = null;
    		AbstractHttpEntity rawPostData = null;
    		
    		HttpClient httpClient = getHttpClient(); 
    		// Clears the marker left by an earlier request, so a stale stop broadcast cannot end
    		// this upload's wait.
    		mVmscRequest = null ;
    		
    		// Only POST and GET are built. Any other method leaves httpRequest null, so the header
    		// code below throws and the outer catch reports LOW_INTERNET_CONNECTION.
    		if (vmscRequest.getHttpAttrib().getRequestMethod().equals("POST"))
    		{
    			httpRequest = new HttpPost(vmscRequest.getUrl());
    		}
    		else if (vmscRequest.getHttpAttrib().getRequestMethod().equals("GET"))
    		{
    			httpRequest = new HttpGet(vmscRequest.getUrl());
    		}
    		
    		vmscNetworkRequest.setHttpConn(httpRequest);
    		
		    // The receiver has to be live while execute runs, because the streaming entity's wait
		    // loop only stops once the broadcast sets mVmscRequest.
		    if(this.isSocketBasedRawHttpConnection(vmscNetworkRequest) && receiver == null)
		    {
		    	receiver = new NetworkManager.CameraEventReceiver();

				IntentFilter filter =new IntentFilter();
				filter.addAction("camera.event.rec.stop.receiver");
				activityContext.registerReceiver(receiver, filter);		
		    }
    		
    		//add headers to the request
    		VMSCRequest vmsdata = vmscNetworkRequest.getVmscReq();
    		// Every caller header is copied, including the raw-verb marker header itself.
    		Set<String> keys = vmsdata.getHttpHeaders().keySet();
    		if(null != keys && keys.size() > 0)
    		{
    			Iterator<String> iterator = keys.iterator();
    			while(iterator.hasNext())
    			{
    				String key = iterator.next();
    				String value = vmsdata.getHttpHeaders().get(key);
    			    
    				httpRequest.addHeader(key, value);
    			}
    		}
    		
    		// addHeader appends rather than replaces, so a caller-supplied User-Agent would be
    		// sent alongside this one.
    		httpRequest.addHeader("User-Agent", userAgent);
    		
    		
    		//Use the content-type only for post request
    		if (vmscRequest.getHttpAttrib().getRequestMethod().equals("POST"))
    		{
    			if(isSocketBasedRawHttpConnection(vmscNetworkRequest))
    			{
    				httpRequest.addHeader("Content-Type", "application/octet-stream");
    			}
    			else
    			{
    				httpRequest.addHeader("Content-Type", "application/x-www-form-urlencoded");
    			}
    		}
    		
    		// Resume applies to both methods. A 1000-byte partial file gives "bytes=1000-", and a
    		// missing file gives "bytes=0-".
    		if(vmscRequest.getHttpAttrib().isResumeDownload() && (vmscRequest.getHttpAttrib().getResumeDownloadFilePath() != null))
    		{
    			File fileSegement = new File(vmscRequest.getHttpAttrib().getResumeDownloadFilePath().trim());
    			if(fileSegement.exists())
    			{
    				httpRequest.addHeader("Range", "bytes=" + fileSegement.length() + "-");
    			}
    			else
    			{
    				httpRequest.addHeader("Range", "bytes=0-");
    			}    			
    		}
    		//set the body of the request (only for POST requests)
    		if (vmscRequest.getHttpAttrib().getRequestMethod().equals("POST"))
    		{
    			// A non-upload request with this id would fail this cast, and the outer catch
    			// would report LOW_INTERNET_CONNECTION.
    			if(vmscNetworkRequest.getVmscReq().getReqId().getId().equalsIgnoreCase("id.outbox"))
				{
			    	VMSUploadRequest vmsUploadRequest = (VMSUploadRequest)vmscNetworkRequest.getVmscReq();
			    	if((UploadModeSendStep.UPLOAD_VIDEO_HEADER_IN_PROGRESS == vmsUploadRequest.getUploadStep()) ||
			    	   (UploadModeSendStep.UPLOAD_VIDEO_IN_PROGRESS == vmsUploadRequest.getUploadStep()))
			    	{
			    		InputStream is = getFileStream(vmsUploadRequest);
			    		// A null stream means the file could not be opened. The toast only appears
			    		// when the SD card is unusable, and in both cases the exception ends the
			    		// request as LOW_INTERNET_CONNECTION.
			    		if(null == is)
			    		{
			    			if(!Util.isSDCardUseable())
			    			{
			    				UIUtil.showToast(activityContext,activityContext.getString(R.string.sdcardError),Toast.LENGTH_SHORT);
			    			}
			    			throw new Exception("Oops! unable to send data");
			    		}
			    		// A length of -1 marks the body size as unknown. The entity's writeTo
			    		// ignores the length anyway and copies until its own loop ends.
			    		CustomInputStreamEntity customInputstreamEntity = new CustomInputStreamEntity(is, -1);
			    		customInputstreamEntity.setContext(activityContext);
			    		customInputstreamEntity.setInputFile(getFile(vmsUploadRequest));
			    		customInputstreamEntity.setVmsUploadRequest(vmsUploadRequest);
			    		rawPostData = customInputstreamEntity;
			    	}
				}
    			
    			// This check runs after the streaming branch, so a non-empty byte body replaces
    			// the file stream.
    			if (null != vmscRequest.getPostBody() && vmscRequest.getPostBody().length > 0)
    			{
	    			rawPostData = new ByteArrayEntity(vmscRequest.getPostBody());    				
    			}
    		}
    		
    		
	        // Only HttpPost can carry an entity; on a GET any prepared body is dropped.
	        if(null != rawPostData && httpRequest instanceof HttpPost )
	        {
	        	((HttpPost)httpRequest).setEntity(rawPostData);
	        }
	        	 
    		AbstractHttpClient client = (AbstractHttpClient) httpClient;    		
    		
    		// The handler is set on the shared client on every call, so the most recent call's
    		// handler applies to all requests using that client.
    		HttpRequestRetryHandler myRetryHandler = new HttpRequestRetryHandler()
    		{
				@Override
				public boolean retryRequest(IOException exception,
						int executionCount, HttpContext context) 
				{
					LogUploader.addLog(TAG,exception.getMessage() + "\n" + Arrays.toString(exception.getStackTrace()) );
					// executionCount counts attempts made so far, so the request runs at most five
					// times.
					if (executionCount >= 5)
					{
						// Do not retry if over max retry count
						return false;
					}
					
					if (exception instanceof NoHttpResponseException)
					{
						// Retry if the server dropped connection on us
						return true;
					}
							
					if (exception instanceof SSLHandshakeException)
					{
						// Do not retry on SSL handshake exception
						return false;
					}
							
					// For the remaining IO errors only bodiless requests are retried. A streamed
					// or byte-body POST that times out fails on the first attempt.
					HttpRequest request = (HttpRequest) context.getAttribute("http.request");
					boolean idempotent  = !(request instanceof HttpEntityEnclosingRequest);
					if (idempotent) 
					{
						// Retry if the request is considered idempotent
						return true;
					}

					return false;
				}
    		};

    		client.setHttpRequestRetryHandler(myRetryHandler);
    		
    		// Blocks for the whole exchange. For a streamed upload,
    		// CustomInputStreamEntity.writeTo runs inside this call, including its one-second
    		// waits for a growing file.
    		HttpResponse response = httpClient.execute(httpRequest);
    		
    		try
    		{
    			LogUploader.addLog(TAG, "doHttpRequest(executed)  ->" + vmscRequest.getUrl().substring(vmscRequest.getUrl().lastIndexOf("/")));
    		}
    		catch(Exception e)
    		{
    			LogUploader.addLog(TAG, "doHttpRequest(executed) ");
    		}
    		retResponse.setErrorCode(NetworkStatus.NO_ERROR);
    		// The response is handed back unread; the caller reads the status and entity from it.
    		retResponse.setHttpConn(response);
    		
    		vmscRequest.getHttpAttrib().isResumeDownload();
    		
		} 
    	catch (Throwable e) 
		{
    		LogUploader.addLog(TAG, e);
    		vmscNetworkRequest.setHttpConn(null);
    		retResponse.setErrorCode(NetworkStatus.LOW_INTERNET_CONNECTION);
		}  		
		finally
		{
			// Uses the same header test as registration, so only a call that could have registered
			// the receiver unregisters it; the field is then reset for the next request.
			if(this.isSocketBasedRawHttpConnection(vmscNetworkRequest) && receiver != null)
			{
				activityContext.unregisterReceiver(receiver);
				receiver = null;
			}
		}
    	
    	return retResponse;    	
	}
	/**
	 * Scans the header keys case-insensitively for "X-RAW-HTTP_VERB" and ignores the value. An
	 * empty header map gives false.
	 */
	public boolean isSocketBasedRawHttpConnection(VMSCNetworkRequest vmscNetworkRequest)
	{
		boolean isHTTPSocketBasedConnection = false;
		
		    //look for the raw HTTP verb header
		    VMSCRequest vmsdata = vmscNetworkRequest.getVmscReq();
		    Set<String> keys = vmsdata.getHttpHeaders().keySet();
		    if(null != keys && keys.size() > 0)
		    {
		    	Iterator<String> iterator = keys.iterator();
		    	while(iterator.hasNext())
		    	{
		    		String key = iterator.next();
		    		if(key.equalsIgnoreCase("X-RAW-HTTP_VERB"))
		    		{
		    			isHTTPSocketBasedConnection = true;
		    			break;
		    		}
		    	}
		    }
		    		
		return isHTTPSocketBasedConnection;
	}
	/**
	 * Returns null instead of throwing when the file is missing or cannot be opened.
	 */
	FileInputStream  getFileStream(VMSUploadRequest vmsUploadRequest)
	{
		FileInputStream inputStream = null;
		
			File fileHandler = getFile(vmsUploadRequest);
			
			try
			{
				inputStream = new FileInputStream(fileHandler);
			}
			catch (Throwable e)
			{				
			}
				return inputStream;		
	}
	/**
	 * Prefers the optimised file when it exists and otherwise falls back to the raw path. The
	 * returned File may still not exist.
	 */
	private File getFile(VMSUploadRequest vmsUploadRequest) {
		File fileHandler = Util.getOptimisedFile(vmsUploadRequest.getFilepath());
		if(null == fileHandler || false == fileHandler.exists())
		{
			fileHandler = new File(vmsUploadRequest.getFilepath());
		}
		return fileHandler;
	}
    
    /**
     * An HttpURLConnection variant of the copy loop, using 32 KB reads and chunked streaming. It
     * returns true only if no Throwable occurred.
     */
    private synchronized boolean uploadDataFromLocalStreamToNetworkStream(Context context,VMSUploadRequest vmsUploadRequest ,HttpURLConnection connection)
    {
    	boolean error = false;
    	FileInputStream localStream = null;
    	
    	try 
    	{    		
    		File fileHandler = getFile(vmsUploadRequest);
    		
    		localStream = new FileInputStream(fileHandler);
    		long uploadedFileSize = 0;
    		try
    		{
    			// The Range header must hold a plain byte count. For example "4096" skips 4096
    			// bytes and starts the count at 4096. A value such as "bytes=0-" fails to parse,
    			// is logged, and leaves the count at 0 with no skip.
    			uploadedFileSize = Long.parseLong(vmsUploadRequest.getHttpHeaders().get("Range"));
    			//skip till required as partially uploaded
    			localStream.skip(uploadedFileSize);
    		}
    		catch(Throwable e)
    		{
    			LogUploader.addLog(TAG, e);
    		}
    		
    	    byte[] buffer = new byte[32 * 1024];
    	    long oldFileSize = fileHandler.length();
    	    
    	    boolean isCompressing = Util.isFFMpegCompressionEnabled(context);
    	    // Waiting for compression output only applies to file type 1.
    	    if (1 != vmsUploadRequest.getFileType())
    	    {
    	    	isCompressing = false;
    	    }

    	    // Passing 0 lets HttpURLConnection pick its default chunk size.
    	    connection.setChunkedStreamingMode(0);
    	    OutputStream connectionOutput = connection.getOutputStream();
    	    
    	    while(true)
    	    {
    	    	int nread = localStream.read(buffer, 0, buffer.length);    	    	
    	    	if(-1 != nread)
    	    	{
    	    		connectionOutput.write(buffer, 0, nread);
    	    		connectionOutput.flush();
    	    		uploadedFileSize  = uploadedFileSize + nread;
    	    		// The percentage uses the file's current length, which can grow while
    	    		// compression or recording continues.
    	    		calculateUploadPercentageAndBC(context, uploadedFileSize,fileHandler.length(),vmsUploadRequest);
    	    	}
    	    	else
    	    	{
    	    		//wait and read again
    	    		if(isCompressing)
    	    		{
	    	    		if(oldFileSize != fileHandler.length())
	    	    		{
	    	    			//Get new file Length
	    	    			oldFileSize = fileHandler.length();
	    	    		}
	    	    		else
	    	    		{
	    	    			if(null != ContentProviderManager.getFFmpegTask(vmsUploadRequest.getReqId().getUniqueID()))
	    	    			{	
			    	    		Thread.sleep(1000);
	    	    			}
	    	    			else
	    	    			{
	        	    		    break;	    	    				
	    	    			}
	    	    		}
    	    		}
    	    		else if(1 == vmsUploadRequest.getMediaSourceType())
    	    		{
	    	    		// A live source (media source type 1) is waited on until the stop
	    	    		// broadcast sets mVmscRequest to a request with the same unique ID. Until
	    	    		// then, an unchanged length means a one-second sleep.
	    	    		if(oldFileSize != fileHandler.length())
	    	    		{
	    	    			//Get new file Length
	    	    			oldFileSize = fileHandler.length();
	    	    		}
	    	    		else
	    	    		{	    	    			
	    	    			if(this.getmVmscRequest() != null && vmsUploadRequest != null)
	    					{
	    						if(this.getmVmscRequest().getReqId().getUniqueID().equalsIgnoreCase(vmsUploadRequest.getReqId().getUniqueID()))
	    						{
	    							break;
	    						}
	    					}
	    	    			Thread.sleep(1000);
	    	    		}	    	    			
    	    		}
    	    		else
    	    		{
	    	    		break;
    	    		}
    	    	}
    	    }
	    } 
    	catch (Throwable e) 
    	{
    		LogUploader.addLog(TAG,e);
    		error = true;
    	}
    	finally
    	{
    		if(localStream != null)
    		{
					try {
						localStream.close();
					} catch (Throwable e) {
						LogUploader.addLog(TAG,e);
					}
    		}
    	}
		
    	return !error;
	 
    }

	/**
	 * Integer percentage computed in long arithmetic before division, e.g. 250000 of 1000000 bytes
	 * gives 25. A zero length throws ArithmeticException, which is caught and leaves 0. Only
	 * values above 0 are broadcast, so progress below 1% sends nothing.
	 */
	private void calculateUploadPercentageAndBC(Context context,long uploadedFileSize, long availableFileSize, VMSUploadRequest vmsUploadRequest)
	{
		int percentage = 0;
    	try
    	{
    		percentage = (int)(100*uploadedFileSize / availableFileSize);
    	}
    	catch(Throwable e)
    	{
    		//ignored, e.g. division by zero
    	}
    	//send percentage to UI
    	if(percentage > 0)
    	{
    		LogUploader.addLog(TAG,"calculateUploadPercentageAndBC(" + percentage + "%) ->" + uploadedFileSize +"/" + availableFileSize + " NetSpeed: " + vmsUploadRequest.getNetworkSpeedKBps() + " KB/s");

	    	// The chunk index field is used to carry the percentage to the broadcast receivers.
	    	vmsUploadRequest.setChunkIndex(percentage);    		
	    	VMSCParsedResponse vpr = new VMSCParsedResponse();
	    	vpr.setBcSource(Provider.class.getSimpleName());
	    	vpr.setData(vmsUploadRequest);
	    	vpr.setErrorCode(NetworkStatus.NO_ERROR);
	    	vpr.setReqId(vmsUploadRequest.getReqId());
	    	vpr.setResponseCode(VMSCResponseStatus.SUCCESS);
	    	// Two broadcasts go out: the parsed response wrapping the request, and the raw byte
	    	// count keyed by the parent request id. The notification bar is updated after both.
	    	Intent result = new Intent("filter.getMediaConversionInfo");
	    	result.putExtra("resultMetaData", vpr);
	    	context.sendBroadcast(result);
	    	
	    	Intent liveRecording_result = new Intent("filter.liveRecordingUpladInfo");
	    	liveRecording_result.putExtra("filter.liveRecordingUpladInfo", uploadedFileSize);
	    	liveRecording_result.putExtra("VMSID",vmsUploadRequest.getReqId().getParentId().getId());
	    	context.sendBroadcast(liveRecording_result);
	    	
	    	ContentProviderManager.setSendingNotificationBar(context,true,vmsUploadRequest,true);
    	}    	
    }
    
    /**
     * Replaces the plain stream copy with the growing-file loop. setContext, setInputFile and
     * setVmsUploadRequest must all be called before execute; a missing file or request makes the
     * loop throw, which makes writeTo fail.
     */
    class CustomInputStreamEntity extends InputStreamEntity
    {
    	private Context context =null;
    	private VMSUploadRequest vmsUploadRequest = null;
    	
    	private File inputFile = null;

		public CustomInputStreamEntity(InputStream instream, long length) {
			super(instream, length);
		}

		@Override
		public InputStream getContent() throws IOException {
			return super.getContent();
		}
		
		@Override
		public void writeTo(OutputStream outstream) throws IOException {
			// A false result becomes an IOException, so execute fails and
			// doHttpRequestWithHttpClient reports LOW_INTERNET_CONNECTION. The stream is closed
			// either way.
			InputStream instream = getContent();
			try {
				if(!uploadDataFromLocalStreamToNetworkStreamWithHttpClient(context,vmsUploadRequest ,instream,outstream)) {
					throw new IOException("Unable to send data");
				}
			} finally {
				instream.close();
			}
		}

		public Context getContext() {
			return context;
		}

		public void setContext(Context context) {
			this.context = context;
		}

		public VMSUploadRequest getVmsUploadRequest() {
			return vmsUploadRequest;
		}

		public void setVmsUploadRequest(VMSUploadRequest vmsUploadRequest) {
			this.vmsUploadRequest = vmsUploadRequest;
		}
		
		public File getInputFile() {
			return inputFile;
		}

		public void setInputFile(File inputFile) {
			this.inputFile = inputFile;
		}

		/**
		 * Reads up to 128 KB per pass. In the header step it reads 16 KB at a time and stops once
		 * the running count, including any Range offset, reaches 16384 bytes or the file length.
		 * For example, a 10000-byte file stops after one 10000-byte read.
		 */
		private boolean  uploadDataFromLocalStreamToNetworkStreamWithHttpClient(Context context,VMSUploadRequest vmsUploadRequest ,InputStream localStream,OutputStream httpOutput)
	    {
	    	boolean error = false;
	    	
	    	try 
	    	{    		
	    		long uploadedFileSize = 0;
	    		try
	    		{
	    			uploadedFileSize = Long.parseLong(vmsUploadRequest.getHttpHeaders().get("Range"));
	    			//skip till required as partially uploaded
	    			localStream.skip(uploadedFileSize);
	    			LogUploader.addLog(TAG, "UVHIP: " + uploadedFileSize);
	    		}
	    		catch(Throwable e)
	    		{
	    			LogUploader.addLog(TAG, e);
	    		}
	    		
	    	    byte[] buffer = new byte[1 * 128 * 1024];
	    	    
	    	    long oldFileSize = this.inputFile.length();
	    	    
	    	    boolean isCompressing = Util.isFFMpegCompressionEnabled(context);
	    	    if (1 != vmsUploadRequest.getFileType())
	    	    {
	    	    	isCompressing = false;
	    	    }
	    	    
	    	    OutputStream connectionOutput = httpOutput;
	    	    int bytesNeedToBeWritten = buffer.length;
	    	    
	    	    if(vmsUploadRequest.getUploadStep() == UploadModeSendStep.UPLOAD_VIDEO_HEADER_IN_PROGRESS)
	    	    {
	    	    	//upload header in chunks of 16KB
	    	    	bytesNeedToBeWritten = 16 * 1024;
	    	    }
	    	    
	    	    int nread = 0;
	    	    
	    	    // Speed is measured over windows of at least one second; kbytesUploaded holds
	    	    // bytes, not kilobytes. For example, 2621440 bytes in 1250 ms gives 2560 KB / 1.25
	    	    // s = 2048 KB/s. -1 marks the speed as not yet known.
	    	    long networkSpeedUploadStartTime = System.currentTimeMillis();
				boolean isTotalBytes = true;
				long kbytesUploaded = 0;
				vmsUploadRequest.setNetworkSpeedKBps(-1);
	    	    
	    	    while(true)
	    	    {    	    	
	    	    	if(isTotalBytes)
	    	    	{
	    	    		isTotalBytes = false;
	    	    		networkSpeedUploadStartTime = System.currentTimeMillis();
	    	    		kbytesUploaded = 0;
	    	    	}
	    	    	
	    	    	nread = localStream.read(buffer, 0, bytesNeedToBeWritten);    	    	
	    	    	if(-1 != nread)
	    	    	{
	    	    		connectionOutput.write(buffer, 0, nread);
	    	    		connectionOutput.flush();
	    	    		
	    	    		//Network speed calculation	    	    		
	    	    		kbytesUploaded = kbytesUploaded + nread;
	    	    		long networkeSpeedEndTime = System.currentTimeMillis() - networkSpeedUploadStartTime;
	    	    		
	    	    		// Keeps the elapsed time positive; the division below only runs once at
	    	    		// least 1000 ms have passed.
	    	    		if(0L >= networkeSpeedEndTime)
	    	    		{
	    	    			networkeSpeedEndTime = 1;
	    	    		}
	    	    		if(networkeSpeedEndTime >= 1000)
	    	    		{
	    	    			isTotalBytes = true;
	    	    			int uploadSpeed = (int)((kbytesUploaded/1024f) / (networkeSpeedEndTime / 1000f));
	    	    			// Below 1 KB/s the cast gives 0, so the previous speed is kept.
	    	    			if(uploadSpeed > 0)
	    	    			{
	    	    				vmsUploadRequest.setNetworkSpeedKBps(uploadSpeed);
	    	    			}	    	    		
	    	    		}
	    	    		
	    	    		uploadedFileSize  = uploadedFileSize + nread;
	    	    		if(vmsUploadRequest.getUploadStep() == UploadModeSendStep.UPLOAD_VIDEO_HEADER_IN_PROGRESS)
	    	    		{
	    	    			if((uploadedFileSize >= bytesNeedToBeWritten) || (uploadedFileSize >= this.inputFile.length()))
	    	    			{
	    	    				break;
	    	    			}
	    	    		}
	    	    		else
	    	    		{
	    	    			// Progress is broadcast only in the video step, never while the header
	    	    			// is being sent.
	    	    			calculateUploadPercentageAndBC(context, uploadedFileSize,this.inputFile.length(),vmsUploadRequest);
	    	    		}
	    	    	}
	    	    	else
	    	    	{
	    	    		//wait and read again
	    	    		if(vmsUploadRequest.getUploadStep() == UploadModeSendStep.UPLOAD_VIDEO_HEADER_IN_PROGRESS)
	    	    		{
	    	    			break;
	    	    		}
	    	    		
	    	    		if(isCompressing)
	    	    		{
		    	    		if(oldFileSize != this.inputFile.length())
		    	    		{
		    	    			//Get new file Length
		    	    			oldFileSize = this.inputFile.length();
		    	    		}
		    	    		else
		    	    		{
		    	    			//wait and read again
		    	    			if(null != ContentProviderManager.getFFmpegTask(vmsUploadRequest.getReqId().getUniqueID()))
		    	    			{	
        			    	    		Thread.sleep(1000);
		    	    			}
		    	    			else
		    	    			{
		        	    		    break;	    	    				
		    	    			}
		    	    		}
	    	    		}
	    	    		else if(1 == vmsUploadRequest.getMediaSourceType())
	    	    		{
		    	    		if(oldFileSize != this.inputFile.length())
		    	    		{
		    	    			//Get new file Length
		    	    			oldFileSize = this.inputFile.length();
		    	    		}
		    	    		else
		    	    		{	    	    			
		    	    			if(getmVmscRequest() != null && vmsUploadRequest != null)
		    					{
		    						if(getmVmscRequest().getReqId().getUniqueID().equalsIgnoreCase(vmsUploadRequest.getReqId().getUniqueID()))
		    						{
		    							break;
		    						}
		    					}
		    	    			Thread.sleep(1000);
		    	    		}	    	    			
	    	    		}
	    	    		else
	    	    		{
		    	    		break;
	    	    		}
	    	    	}
	    	    }
		    } 
	    	catch (Throwable e) 
	    	{
	    		LogUploader.addLog(TAG,e);
	    		error = true;
	    	}
	    	finally
	    	{
	    		// Resets the speed to unknown on every exit path, so the progress log does not
	    		// show a stale speed after the upload.
	    		vmsUploadRequest.setNetworkSpeedKBps(-1);
	    	}
			
	    	return !error;
		 
	    }
    }
    /**
     * As an inner class, it writes mVmscRequest on the NetworkManager instance that created it,
     * which is the instance whose upload loop is waiting.
     */
    class CameraEventReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if(intent.getAction().equalsIgnoreCase("camera.event.rec.stop.receiver"))
			{
				// A broadcast without the extra is ignored, so the marker keeps its current value.
				VMSUploadRequest vmsRequest = intent.getParcelableExtra("requestMetaData");
				if(vmsRequest != null)
				{
					//set the inflight obj
					setmVmscRequest(vmsRequest);
				}
			}
		}		
	}

}
