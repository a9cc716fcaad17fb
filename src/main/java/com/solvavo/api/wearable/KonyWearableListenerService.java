/*
 * Receives data-layer changes and messages from connected wearable nodes and posts them to script
 * callbacks through KonyMain's main handler. onDataChanged turns each changed data item into a
 * LuaTable and routes it through dispatchPath to dataCallback. onMessageReceived turns each
 * payload into a string or raw-bytes object and routes it through dispatchValue to
 * messageCallback. When a channel has no callback, its latest event waits in static pending fields
 * until the matching setter replays it. Dispatch and the setters are static synchronized, so they
 * serialize on the class lock.
 */
package com.solvavo.api.wearable;

import android.os.Bundle;
import android.os.Message;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import app.segment.ArgUtils;

public class KonyWearableListenerService extends WearableListenerService
{
  private static Function messageCallback;
  /**
   * These four fields hold an undelivered event for dataCallback: dispatchPath fills them and
   * setDataCallback replays them.
   */
  private static String pendingPath = null;
  private static LuaTable pendingTable = null;
  private static String pendingHost = null;
  private static boolean hasPendingData = false;

  private static Function dataCallback;
  /**
   * These four fields hold an undelivered message for messageCallback: dispatchValue fills them
   * and setMessageCallback replays them.
   */
  private static String pendingDataKey = null;
  private static Object pendingDataValue = null;
  private static String pendingDataHost = null;
  private static boolean hasPendingDataCallback = false;

/**
 * Sends path, table and host as key0 to key2 with what = 1 and the callback as obj. Without a
 * callback, only the latest event is kept and any earlier pending one is overwritten. When appState is
 * 1, nothing is kept.
 */
private static synchronized void dispatchPath(String path, LuaTable table, String host) {
  if (dataCallback != null) {
    final Bundle data = new Bundle(3);
    data.putSerializable("key0", path);
    data.putSerializable("key1", table);
    data.putSerializable("key2", host);

    final Message uiMessage = Message.obtain();
    uiMessage.what = 1;
    uiMessage.obj = dataCallback;
    data.putSerializable("hideProgress", true);
    data.putSerializable("keepVKBOpen", true);

    uiMessage.setData(data);
    KonyMain.getMainHandler().sendMessage(uiMessage);
  } else if (KonyMain.appState != 1) {
    pendingPath = path;
    pendingTable = table;
    pendingHost = host;
    hasPendingData = true;
  }
}

/**
 * Message-channel counterpart of dispatchPath, with the same bundle keys, the same what value and
 * the same appState 1 rule. A non-null msgData must be Serializable, or the cast throws
 * ClassCastException.
 */
private static synchronized void dispatchValue(String path, Object msgData, String host) {
  if (messageCallback != null) {
    final Bundle data = new Bundle(3);
    data.putSerializable("key0", path);
    if (msgData != null) {
      data.putSerializable("key1", (Serializable)msgData);
    } else {
      data.putSerializable("key1", null);
    }
    data.putSerializable("key2", host);

    final Message uiMessage = Message.obtain();
    uiMessage.what = 1;
    uiMessage.obj = messageCallback;
    data.putSerializable("hideProgress", true);
    data.putSerializable("keepVKBOpen", true);

    uiMessage.setData(data);
    KonyMain.getMainHandler().sendMessage(uiMessage);
  } else if (KonyMain.appState != 1) {
    pendingDataKey = path;
    pendingDataValue = msgData;
    pendingDataHost = host;
    hasPendingDataCallback = true;
  }
}

  /**
   * Copies an asset's whole content into memory in 5 KB chunks. Returns null for a null asset, for
   * a null stream, or after an IOException; in that last case bytes already copied are discarded,
   * since result is set only after the loop.
   */
  public static byte[] readAsset(Asset asset, GoogleApiClient mConnectedClient) {
    byte[] result = null;

    if (asset == null) {
      return result;
    }

    InputStream assetInputStream = null;

    // await() blocks the calling thread until the descriptor result arrives; onDataChanged passes
    // a client it has already connected.
    DataApi.GetFdForAssetResult fdResult = Wearable.DataApi.getFdForAsset(mConnectedClient, asset).await();
    assetInputStream = fdResult.getInputStream();

    if (assetInputStream != null) {
      BufferedInputStream bis = null;
      ByteArrayOutputStream baos = null;
      try {
        bis = new BufferedInputStream(assetInputStream);
        baos = new ByteArrayOutputStream();

        byte[] b = new byte[5 * 1024];
        int bytesRead = 0;

        while ((bytesRead = assetInputStream.read(b, 0, b.length)) != -1) {
          baos.write(b, 0, bytesRead);
        }
        baos.flush();

        result = baos.toByteArray();

      } catch (IOException ex) {
        // ignore
      } finally {
        // The streams are closed quietly whether or not the read succeeded.
        ArgUtils.closeQuietly(bis);
        ArgUtils.closeQuietly(assetInputStream);
        ArgUtils.closeQuietly(baos);
      }
    }
    return result;
  }

  /**
   * messageCallback is assigned before the replay, so dispatchValue posts the parked message
   * instead of parking it again. A parked message is delivered once; setting null discards it
   * undelivered.
   */
  public static synchronized void setMessageCallback(Function callback) {
    messageCallback = callback;
    if (hasPendingDataCallback) {
      if (messageCallback != null) {
        dispatchValue(pendingDataKey, pendingDataValue, pendingDataHost);
      }
      hasPendingDataCallback = false;
      pendingDataKey = null;
      pendingDataValue = null;
      pendingDataHost = null;
    }
  }

  /**
   * Same replay rule for the data channel: assign first, dispatch the parked path, table and host
   * once, then clear.
   */
  public static synchronized void setDataCallback(Function callback) {
    dataCallback = callback;
    if (hasPendingData) {
      if (dataCallback != null) {
        dispatchPath(pendingPath, pendingTable, pendingHost);
      }
      hasPendingData = false;
      pendingPath = null;
      pendingTable = null;
      pendingHost = null;
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  /**
   * Only events of type 1 (TYPE_CHANGED) are converted. Strings, Doubles and Booleans are copied
   * as they are, byte arrays and assets become raw-bytes JS objects, and values of any other type
   * are left out of the table.
   */
  public void onDataChanged(DataEventBuffer buffer) {
    for(Iterator events = buffer.iterator(); events.hasNext(); ) {
      DataEvent event = (DataEvent)events.next();
      if (event.getType() == 1) {
          KonyJSObject rawBytes = null;
          DataItem dataItem = event.getDataItem();
          Bundle bundle = DataMapItem.fromDataItem(dataItem).getDataMap().toBundle();
          LuaTable table = null;
          // An empty data map leaves table null, and dispatchPath still runs with that null table.
          if (bundle.keySet().size() > 0) {
            Iterator keys = bundle.keySet().iterator();
            table = new LuaTable(0, bundle.keySet().size());

            GoogleApiClient mConnectedClient = null;
            boolean connectionOK = false;

            while (keys.hasNext()) {
              Object value = null;
              Object key = keys.next();
              value = bundle.get((String) key);
              if (value instanceof String) {
                table.setTable((String) key, (String) value);
              } else if (value instanceof Double) {
                table.setTable((String) key,(Double) value);
              } else if (value instanceof Boolean) {
                table.setTable((String) key,(Boolean) value);
              } else if (value instanceof byte[]) {
                rawBytes = (KonyJSObject)KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]{((byte[])value)});
                table.setTable((String) key, rawBytes);
              } else if (value instanceof Asset) {
                // One client is built and connected per data event, on its first Asset, waiting up
                // to 500 ms. If that connection fails, connectionOK stays false and every Asset in
                // the event is skipped without a retry.
                if (mConnectedClient == null) {
                  mConnectedClient = new GoogleApiClient.Builder(KonyApplication.getAppContext())
                          .addApi(Wearable.API)
                          .build();
                  ConnectionResult connectionResult =
                          mConnectedClient.blockingConnect(500, TimeUnit.MILLISECONDS);
                  connectionOK = connectionResult.isSuccess();
                }
                if (connectionOK == true) {
                  rawBytes = null;
                  byte[] binData = readAsset((Asset) value, mConnectedClient);
                  // A failed asset read still stores the key, with a null value.
                  if (binData != null) {
                    rawBytes = (KonyJSObject)KonyJSVM.createJSObject("kony.types.RawBytes",new Object[]{binData});
                  }
                  table.setTable((String) key, rawBytes);
                }
              }
            }
            // The client is disconnected only after all keys are processed, so it serves every
            // asset in the same event.
            if (mConnectedClient != null) {
              mConnectedClient.disconnect();
            }
          }

    // The item's URI path and host become the dispatched path and host.
    dispatchPath(dataItem.getUri().getPath(), table, dataItem.getUri().getHost());
      } else if (event.getType() == 2) {
        ;
      }
    }
  }

  /**
   * Decoding uses the platform default charset and reports bad input instead of replacing it, so
   * malformed or unmappable bytes throw and the payload is passed on as a raw-bytes object. A null
   * or empty payload is dispatched as null, and the sender's node id goes out as the host.
   */
  public void onMessageReceived(MessageEvent event) {
      byte[] payload = event.getData();
      Object value = null;
      if ((payload != null && payload.length > 0)) {
        try {
          value = Charset.defaultCharset().newDecoder()
                  .onMalformedInput(CodingErrorAction.REPORT)
                  .onUnmappableCharacter(CodingErrorAction.REPORT)
                  .decode(ByteBuffer.wrap(payload)).toString();
        } catch (CharacterCodingException e) {
          value = KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]{payload});
        }
      }
    dispatchValue(event.getPath(), value, event.getSourceNodeId());
  }
}
