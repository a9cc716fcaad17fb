package com.wellato.logger.UserHelperClasses;

/*
 * Class to store network persistor configuration
 */
public class NetworkPersistorConfig implements IPersistor {

	public NetworkPersistorConfig(){
		super();
	}
	
	@Override
	public int getType() {
		return  4;	
	}
	
	//Url the logs are sent to
	public void setUrl(String url) {
		// Stored in the inherited properties map; each getter here returns null until its setter
		// has run.
		properties.put("URL", url);
	}
	
	public String getUrl() {
		return (String)properties.get("URL");
	}
	
	//Maximum buffer size of the network persistor
	public void setBufferSize(int bufferSize) {
		// The int is boxed to Integer, which getBufferSize casts back.
		properties.put("maxBufferSize", bufferSize);
	}
	
	public Integer getBufferSize() {
		return (Integer)properties.get("maxBufferSize");
	}
	
	//Flag to mock the network calls
	public void setShouldMockNetworkCalls(Boolean shouldMock) {
		properties.put("mockNetworkCalls",shouldMock);
	}
	
	public Boolean getShouldMockNetworkCalls() {		
		Object obj = properties.get("mockNetworkCalls");
		if(obj!=null) obj = (Boolean)obj;
		return (Boolean)obj;
	}
	
}
