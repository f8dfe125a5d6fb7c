/*
 * Keeps the app's in-memory device list, the connection tasks for those devices and the favourite
 * groups, and moves them between memory and files in the app's data and external storage folders.
 * Device records are read from encrypted JSON envelopes, Base64 JSON or older '#@#'- or
 * '@'-separated text into the main list, an emergency list or a backup list. mergeAndSaveLists
 * folds the emergency list into the main one and then writes both copies back. Disconnect,
 * reconnect and stop calls change each device's online and pendingState flags, and a socket drop
 * leads to a reconnect only while pendingState is true. A spare list of names and credentials is
 * kept under its own lock so an empty device list can be rebuilt, and the rest covers push and
 * local settings files, thumbnails, QR codes, watermarks and hand-built BMP files.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.beldevo.feedback.interfaceJNI;
import com.beldevo.network.MainViewActivity;
import com.beldevo.network.NatTraveral;
import com.beldevo.other.ExitAppliation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

import video.dvc.connect.R;

@SuppressLint("NewApi")
public class DeviceListStore
{
    /**
     * Main device list. Entries are matched by their address string, and most lookups here return
     * the first entry with an equal address. Loaders refill it in place with clear and addAll, or
     * clear and add, rather than assigning a new list, so references held elsewhere stay current.
     */
    private ArrayList<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();;
    /**
     * Devices removed in this session, kept as address, name and credentials only, or the invalid
     * list read by loadDevicesFromFile. mergeAndSaveLists drops every address found here from the
     * main list and then clears it, and addDevice takes a re-added address back out.
     */
    private ArrayList<DeviceInfo> backupList = new ArrayList<DeviceInfo>();
    /**
     * Emergency copy of the device list read from external storage. Only the loaders called with
     * bEmergency true fill it, and mergeAndSaveLists empties it once its new addresses have been
     * merged.
     */
    private ArrayList<DeviceInfo> tempDeviceList = new ArrayList<DeviceInfo>();
    /**
     * Result list reused by getMotionDevices. Each call clears and refills the same object, so a
     * caller holding an earlier result sees it change.
     */
    private ArrayList<DeviceInfo> sortedDevices = null;
    /**
     * Scratch copy used by sortByName while it writes entries back in name order; it is shared
     * between calls, which is why that method is synchronized.
     */
    private ArrayList<DeviceInfo> sortBuffer = null;
    /**
     * Connection tasks, at most one per address. addLoginTask and removeLoginTask hold loginLock
     * while they change the list.
     */
    private ArrayList<ServerConnector> loginTasks = new ArrayList<ServerConnector>();
    /**
     * Favourite groups filled by loadFavGroups or parseLegacyFavGroups and written by
     * saveFavChannels; padFavGroups trims or pads it to ten entries.
     */
    private ArrayList<DeviceGroup> favGroups = new ArrayList<DeviceGroup>();
    String logTag = "GlobalUnitItem ";
    private ReentrantLock loginLock = new ReentrantLock();
    /**
     * Guards the spare-list read-modify-write methods. synchronized blocks are reentrant, so
     * readSpareList can take this lock again while a caller already holds it.
     */
    private final Object syncLock = new Object();
    /**
     * Last timestamp per view id. Entries with an empty id or a value of zero or less are never
     * stored, so a 0 from getTimestamp reads as nothing stored.
     */
    private ConcurrentHashMap<String, Long> timestamps = new ConcurrentHashMap<String, Long>();
    // NAT traversal echo client of each serial-number address
    private ConcurrentHashMap<String, Long> echoClients = new ConcurrentHashMap<String, Long>();



    /**
     * Sorts the stored list in place by name before returning it, so callers get the live list
     * rather than a copy; a missing list is first created empty.
     */
    public ArrayList<DeviceInfo> getDeviceList() 
    {
    	if (deviceList == null)
    		deviceList = new ArrayList<DeviceInfo>();
        sortByName(deviceList);
        return deviceList;

    }

    /**
     * True only when exactly one device is stored; a null list counts as none.
     */
    public boolean hasSingleDevice() 
    {
    	if(deviceList != null)
    	{
            if(deviceList.size() == 1)
            	return true;
    	}
    	
    	return false;
    }


    /**
     * Collects only the devices whose online flag is set and sorts them by name. The result is the
     * shared sortedDevices object, which the next call clears and refills.
     */
    public ArrayList<DeviceInfo> getMotionDevices() 
    {
    	if (sortedDevices == null)
    		sortedDevices = new ArrayList<DeviceInfo>();
    	else
    		sortedDevices.clear();
    	int iSize = deviceList.size();

    	for (int i=0; i<iSize; ++ i)
    	{
    		DeviceInfo item = (DeviceInfo)deviceList.get(i);
    		if(item.online == true)
    			sortedDevices.add(item);
    	}
    	
    	sortByName(sortedDevices);
    	return sortedDevices;
    }

    /**
     * Builds a new list on each call holding the devices with deviceType 10 that are also marked
     * as push devices, sorted by name.
     */
    public ArrayList<DeviceInfo> getPushDevices() 
    {
    	ArrayList<DeviceInfo> pushList = new ArrayList<DeviceInfo>();;

    	int iSize = deviceList.size();
    	for (int i=0; i<iSize; ++ i)
    	{
    		DeviceInfo item = (DeviceInfo)deviceList.get(i);

    		if (item.deviceType == 10 && item.pushDevice == true)
    			pushList.add(item);
    	}
    	sortByName(pushList);
    	return pushList;
    }

    /**
     * Reorders the given list by case-insensitive name. The names are copied and sorted, the
     * entries are copied into sortBuffer, and each slot i then receives a buffered entry whose
     * name equals the i-th sorted name. For names b, A, c the sorted order is A, b, c, and the
     * entries are written back in that order. Lists with zero or one entry are left as they are.
     */
    synchronized void sortByName(ArrayList<DeviceInfo> devices) 
    {
        if (devices != null && devices.size() > 1)
        {
            int iSize = devices.size();
            String[] names = new String[iSize];
            
            for (int i=0; i<iSize; ++ i)
            {
            	DeviceInfo item = (DeviceInfo)devices.get(i);
            	if (item != null)
            		names[i] = item.name;
            }
            // CASE_INSENSITIVE_ORDER puts 'apple' before 'Banana', where plain String order would
            // put every upper-case letter first.
            Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
            if (sortBuffer == null)
            	sortBuffer = new ArrayList<DeviceInfo>();
            else
            	sortBuffer.clear();
            // The copy keeps every original entry reachable while slots of devices are being
            // overwritten.
            sortBuffer.addAll(devices);
            
            for (int i=0; i<names.length; ++ i)
            	for (int n=0; n<sortBuffer.size(); ++ n)
            	{
            		DeviceInfo item = (DeviceInfo)sortBuffer.get(n);
                    // equals is case-sensitive, so each sorted name is matched to the entry
                    // holding exactly that text. The inner loop does not stop at a match, so when
                    // several buffered entries carry the same name the last of them is the one
                    // written.
                    if (item != null && item.name != null && item.name.equals(names[i]))
                    	devices.set(i, item);
            	}
        }
    }


    public ArrayList<DeviceGroup> getFavGroups() 
    {
        return favGroups;
    }


    /**
     * Replaces every stored entry with the same address by the new item. Before that, the stored
     * index and state are copied into it, the stored serial when the new serial is empty, and the
     * push flag when the stored entry had it set. An item whose address is not stored is not
     * added.
     */
    public void mergeDevice(DeviceInfo item)
    {
    	int iSize = deviceList.size();
        for (int i = 0; i < iSize; i++)
        {
        	DeviceInfo itemTemp = (DeviceInfo)deviceList.get(i);
        	if (itemTemp.address.equals(item.address))
        	{
        		item.index = itemTemp.index;
                if(TextUtils.isEmpty(item.serialNumber))
                    item.serialNumber = itemTemp.serialNumber;
                if(item.pushDevice == false)
                    if(itemTemp.pushDevice == true)
                        item.pushDevice = true;
        		item.state = itemTemp.state;
        		deviceList.set(i, item);
        	}
        }
    }

    /**
     * Sets state on every entry with this address; a null or empty address changes nothing. set
     * stores back the same object that was just changed.
     */
    public void setDeviceFlag(String sAddress, int flag)
    {
        if (sAddress == null || TextUtils.isEmpty(sAddress))
            return;

        int iSize = deviceList.size();
        for (int i = 0; i < iSize; i++)
        {
        	DeviceInfo item = (DeviceInfo)deviceList.get(i);
            if (item.address.equals(sAddress))
            {
                item.state = flag;
                deviceList.set(i, item);
            }
        }
    }

    /**
     * Looks up the device at AppConfig.currentAddress; gives null when that address is empty or
     * not stored.
     */
    public DeviceInfo getDefaultDevice()
    {
    	return findDevice(AppConfig.currentAddress, true);
    }

    /**
     * Returns the first entry matching by address exactly or, when isAddress is false, by name
     * with both sides trimmed, so ' Cam ' finds 'Cam'. An empty search string or a missing list
     * gives null, and null entries are passed over.
     */
    public DeviceInfo findDevice(String findBy, boolean isAddress)
    {
        if (deviceList == null || findBy.equals(""))
        	return null;

        int iSize = deviceList.size();
        for (int i = 0; i < iSize; i++)
        {
            DeviceInfo item = (DeviceInfo)deviceList.get(i);
            if(item == null)
            	continue;
            if (isAddress == true)
            {
                if (item.address.equals(findBy))
                    return item;
            }
            else
            {
                if (item.name.trim().equals(findBy.trim()))
                    return item;
            }
        }

        return null;
    }


    /**
     * Removes the first entry with the device's address and keeps its name and credentials in
     * backupList, so a later merge drops it. Its connection task is disconnected and removed, and
     * its client released when it has one. The loop breaks right after remove, so the shifted
     * positions are never read.
     */
    public void removeDevice(DeviceInfo device)
    {
        if (deviceList == null || device == null)
            return;

        int iSize = deviceList.size();
        for (int i=0; i<iSize; ++ i)
        {
            DeviceInfo item = (DeviceInfo)deviceList.get(i);
            if (item != null && item.address.equals(device.address))
            {
            	deviceList.remove(i);
                addToBackup(item);
                removeLoginTask(device.address);
                if (item.client != null)
                	item.client.release();
                break;
            }
        }
    }
    
    
    /**
     * Adds a reduced copy holding address, name, userName and password, unless an entry with the
     * same address is already there, so repeated removals of one device leave a single backup
     * entry.
     */
    public void addToBackup(DeviceInfo item)
    {
        if (item == null || backupList == null)
        	return;
        
        boolean deviceFind = false;
        int iSize = backupList.size();
        for (int i=0; i<iSize; ++ i)
        {
        	DeviceInfo itemTemp = backupList.get(i);
        	if(itemTemp.address.equals(item.address))
        	{
        		deviceFind = true;
        		break;
        	}
        }
        
        if(deviceFind == false)
        {
        	DeviceInfo itemBackup = new DeviceInfo();
        	itemBackup.address = item.address;
        	itemBackup.name = item.name;
        	itemBackup.userName = item.userName;
        	itemBackup.password = item.password;
        	backupList.add(itemBackup);
        }
    }
    
    
    /**
     * Removes the first backup entry with this item's address. addDevice calls it so that a device
     * added again is not dropped by the next merge.
     */
    public void removeFromBackup(DeviceInfo item)
    {
    	if (backupList == null)
    		return;
    	
    	int iSize = backupList.size();
    	for (int i=0; i<iSize; ++ i)
    	{
    		if (backupList.get(i).address.equals(item.address))
    		{
    			backupList.remove(i);
    			break;
    		}
    	}
    }


    /**
     * Maps a connection back to its device by comparing the connection's server address with each
     * stored address; null when nothing matches.
     */
    public DeviceInfo findDeviceByConnection(ServerClient sessionItem)
    {
        if (sessionItem == null)
            return null;

        if (deviceList == null)
        	return null;
        int iSize = deviceList.size();
        for (int i=0; i<iSize; ++ i)
        {
            DeviceInfo itemDevice = (DeviceInfo)deviceList.get(i);
            if (itemDevice != null && itemDevice.address.equals(sessionItem.getServerAddress() ))
                return itemDevice;
        }

        return null;
    }


    /**
     * Deletes a file, or a folder after its contents. Subfolders recurse and plain files are
     * deleted directly, and the folder itself is deleted last because a non-empty folder cannot be
     * deleted. A missing path reaches the listFiles branch, where the null result leads to a
     * single delete call on it.
     */
    public void deleteRecursive(String filePath)
    {
        File itemFile = new File(filePath);
        if (itemFile.isFile())
        {
            itemFile.delete();
            return;
        }

        File[] files = itemFile.listFiles();
        if (files == null || files.length == 0)
            itemFile.delete();
        else
        {
            for (int i=0; i<files.length; ++ i)
            {
                if (files[i].isDirectory())
                    deleteRecursive(files[i].getAbsolutePath());
                else
                    files[i].delete();
            }
            itemFile.delete();
        }
    }


    /**
     * Gives the device the next free index and appends it, then takes its address out of
     * backupList so mergeAndSaveLists will not remove it again.
     */
    public void addDevice(DeviceInfo item)
    {
    	item.index = nextDeviceIndex();
        deviceList.add(item);
        removeFromBackup(item);
    }

    
    /**
     * Returns one more than the highest stored index, so indexes 0, 3 and 1 give 4 and an empty
     * list gives 1. Gaps left by removals are not reused.
     */
    private int nextDeviceIndex()
    {
        int maxIndex = 0;
        int iSize = deviceList.size();
        DeviceInfo itemChecked = null;
        for (int i = 0; i < iSize; i++)
        {
        	itemChecked = (DeviceInfo)deviceList.get(i);
        	if (itemChecked != null)
        		maxIndex = Math.max(itemChecked.index, maxIndex);
        }
        
        ++ maxIndex;
    	return maxIndex;
    }


    // -------------------------
    // login tasks
    // -------------------------

    public void addLoginTask(ServerConnector item)
    {
        // A null task is ignored. Otherwise the task is added only when no listed task has the
        // same address, so the first task registered for an address stays.
        if (item == null)
        	return;
        
        loginLock.lock();
        int iSize = loginTasks.size();
        for (int i = 0; i < iSize; i++)
        	if (item.getAddress().equals(loginTasks.get(i).getAddress()) == true)
        	{
        		// The lock is released on this early path as well; otherwise later add or remove
        		// calls would block forever.
        		loginLock.unlock();
        		return;
        	}
        loginTasks.add(item);
        loginLock.unlock();
    }

    
    /**
     * Disconnects the first task with this address before dropping it from the list, all while
     * holding loginLock; an unknown address changes nothing.
     */
    public void removeLoginTask(String sIP)
    {
    	loginLock.lock();
    	int iSize = loginTasks.size();
    	for (int i = 0; i < iSize; i++)
    	{
    		ServerConnector item = loginTasks.get(i);
    		if (item.getAddress().equals(sIP))
    		{
    			item.disconnect(false);
    			loginTasks.remove(i);
    			break;
    		}
    	}
    	
    	loginLock.unlock();
    }


    /**
     * Calls stop on every listed task but leaves them in the list, so findLoginTask still returns
     * them afterwards.
     */
    public void refreshAllTasks()
    {
        ServerConnector item = null;
        int iSize = loginTasks.size();
        for (int i = 0; i < iSize; i++)
        {
        	item = loginTasks.get(i);
        	if(item != null)
        		item.stop();
        }
    }
    
    
    /**
     * Returns the first task whose address equals sIP, or null when none matches.
     */
    public ServerConnector findLoginTask(String sIP)
    {
    	if (loginTasks == null)
    		return null;

    	int iSize = loginTasks.size();
    	for (int i = 0; i < iSize; i++)
    	{
    		ServerConnector item = loginTasks.get(i);
    		if (item != null && item.getAddress().equals(sIP))
                return item;
    	}

        return null;
    }
    

    /**
     * Marks ready each task whose device is stored and currently offline. Tasks for online devices
     * or for addresses no longer stored are left alone.
     */
    public void reconnectOfflineTasks()
    {
        if (loginTasks == null)
            return;

        ServerConnector item = null;
        int iSize = loginTasks.size();
        for (int i = 0; i < iSize; i++)
        {
        	item = loginTasks.get(i);
        	if(item != null )
        	{
                DeviceInfo device = findDevice(item.address, true);
                if(device != null && !device.online)
                    item.setReady(true);
        	}
        }
    }



    /**
     * Ignores empty view ids and timestamps of zero or less.
     */
    public void putTimestamp(String viewId, long timestamp)
    {
        if(TextUtils.isEmpty(viewId) || timestamp <= 0)
            return;

        timestamps.put(viewId, timestamp);
    }
    
    
    public void removeTimestamp(String viewId)
    {
    	if(TextUtils.isEmpty(viewId))
    		return;

    	timestamps.remove(viewId);
    }
    

    /**
     * Gives 0 for an empty or unknown id. The containsKey check comes first because unboxing the
     * null that get returns for a missing key would throw.
     */
    public long getTimestamp(String viewId)
    {
        if (TextUtils.isEmpty(viewId) || !timestamps.containsKey(viewId))
            return 0;

        return timestamps.get(viewId);
    }


    /**
     * 0 stands for no echo client, which matches the handle > 0 test in removeAddressMapping.
     */
    public long getEchoClient(String address)
    {
        Long handle = echoClients.get(address);
        return handle == null ? 0 : handle;
    }


    public void putEchoClient(String address, long handle)
    {
        echoClients.put(address, handle);
    }


    /**
     * Drops the address's handle and asks NatTraveral to destroy the echo client only when a
     * positive handle was stored.
     */
    public void removeAddressMapping(String address)
    {
        Long handle = echoClients.remove(address);
        if (handle != null && handle > 0)
            NatTraveral.getInstance().DestroyEchoClient(handle);
    }


    // A new connection is being made to this device: it is offline until it logs in again.
    public void resetDevice(String address)
    {
        // Unknown addresses are ignored.
        DeviceInfo device = findDevice(address, true);
        if (device != null)
        {
            device.online = false;
            device.state = 0;
        }
    }


    /**
     * Handles a dropped connection while holding this object's monitor, the same one used by
     * sortByName, stopAllDevices and setAllPendingState. The device goes offline with its
     * reconnect count reset, and nothing more happens unless its pendingState was true. When a
     * task exists for the address, a device that was not online and a reason of -1 is only marked
     * ready, while any other case starts the task's connect timer.
     */
    public void handleSocketDisconnect(String address, int reason)
    {
        Log.d("PROTOSDK_JNI", "GlobalUnitItem OnSocketDisconnect");
        synchronized (this)
        {
            boolean preConnected = false;
            boolean preState = false;
            // 1. 标记设备断开，取出之前连接状态
            for (int i = 0; i < deviceList.size(); i++)
            {
                DeviceInfo temp = deviceList.get(i);
                if(temp.address.equals(address))
                {
                    preConnected = temp.online;
                    temp.online = false;
                    temp.reconnectCount = 0;
                    preState = temp.pendingState;
                    break;
                }
            }
            // An unknown address also ends here, because preState keeps its false default when no
            // device matches.
            if (preState == false)
                return;

            // 2. 重连设备设置延时或立刻连接
            ServerConnector login = findLoginTask(address);
            if (login != null)
            {
                // The reason is stored on the task before either branch runs, so it is there
                // whichever path is taken.
                login.setErrorCode(reason);
                // Reason -1 for a device that was still offline gives setReady(true). Reason -1
                // for a device that was online, or reason 0 for either, gives startConnectTimer.
                if (preConnected == false && reason == -1)
                {
                    LogFacade.info("globalunititem.OnSocketDisconnect --- setReconnectState(true) , " + address);
                    login.setReady(true);
                }
                else
                {
                    LogFacade.info("globalunititem.OnSocketDisconnect --- startConnect , " + address);
                    login.startConnectTimer();
                }
            }
            else
                LogFacade.info("globalunititem.OnSocketDisconnect ,login == null,--- addr = " + address +",bPreLoginState = "+preConnected);
        }
    }



    // --------------------------
    // back up default device
    // list and window count
    // --------------------------


    public boolean backupDefaultChannels(ArrayList<DeviceInfo> filteredDeviceList, int iMode)
    {
        // Writes the preview channels and the window mode as text: 'DEFAULTCHS:', then one
        // CRLF-ended line per device with name, address, channel number and UI index, each ended
        // by '#@#', then 'MODE:<mode>#@#'. One device 'cam' at address 'h', channel 2, index 0 and
        // mode 4 gives 'DEFAULTCHS:cam#@#h#@#2#@#0#@#\r\nMODE:4#@#\r\n'. restoreDefaultChannels
        // reads this layout back.
        FileWriter fileWriter = null;
        try
        {
            if ("sdcard".equals("data"))
            {
                if (!AppConfig.ensureLocalPath(AppConfig.deviceFileName))
                    LogFacade.trace("create file error");
                fileWriter = new FileWriter(AppConfig.dataDir + AppConfig.deviceFileName, false);
            }
            else
            {
                // The external file is created first when missing; the FileWriter opened with
                // append false then replaces any old content.
                File file = new File(AppConfig.storageDir + "/" + AppConfig.appFolder + AppConfig.deviceFileName);
                if (!file.exists())
                	AppConfig.ensureExternalPath(AppConfig.deviceFileName);
                fileWriter = new FileWriter(AppConfig.storageDir + "/" + AppConfig.appFolder + AppConfig.deviceFileName, false);
            }

            int iSize = filteredDeviceList.size();
            String sConfig = "DEFAULTCHS:";
            for (int i = 0; i < iSize; i++)
            {
                DeviceInfo item = filteredDeviceList.get(i);
                // Null entries are skipped and leave no line.
                if (item != null)
                {
                    sConfig += item.name+"#@#"+item.address;
                    sConfig = sConfig + "#@#"+(item.channelNo )+"#@#";
                    sConfig = sConfig + item.uiIndex + "#@#";
                    sConfig += "\r\n";
                }
            }
            // 记录当前分窗模式，用于还原时设置
            sConfig += "MODE:" + iMode + "#@#\r\n";
            fileWriter.write(sConfig);
        }
        catch (IOException e)
        {
        	LogFacade.trace("BackupDefaultChannelsAndUIIndex "+e.toString());
            return false;
        }
        finally
        {
            if (fileWriter != null)
            {
                try
                {
                    fileWriter.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
    
    
    /**
     * Reads the file written by backupDefaultChannels, sets AppConfig.listMode from the MODE field
     * and passes the parsed channels to AppConfig.setPreviewDevices. A missing MODE or DEFAULTCHS
     * marker returns early. MODE is read before the channels, so a file with MODE but no channel
     * marker still changes the mode.
     */
    public void restoreDefaultChannels()
    {
    	String fileContent = "";
    	
        if ("sdcard".equals("data"))
        {
        	if (!AppConfig.ensureLocalPath(AppConfig.deviceFileName))
                LogFacade.trace("create file error");
        	
        	File oldFile = new File(AppConfig.storageDir + "/" + AppConfig.appFolder + AppConfig.deviceFileName);
        	if (oldFile.exists())
        	{
        		// An old copy in external storage is moved into the data folder: it is copied
        		// first and then deleted.
        		copyFileIfExists(AppConfig.storageDir + "/" + AppConfig.appFolder + AppConfig.deviceFileName, AppConfig.dataDir + AppConfig.deviceFileName);
        		oldFile.delete();
        	}
        	fileContent = AppConfig.readTextFile(AppConfig.dataDir + AppConfig.deviceFileName);
        }
        else
        {
        	// Without a usable external path nothing is read and nothing changes.
        	if (!AppConfig.ensureExternalPath(AppConfig.deviceFileName))
        		return;
        	fileContent = AppConfig.readTextFile(AppConfig.storageDir + "/" + AppConfig.appFolder + AppConfig.deviceFileName);
        }
        
        // A null read is treated as empty text, which then fails the MODE search below.
        if (fileContent == null)
            fileContent = "";
        
        
        int Prev = -1, Next = -1;
        int dwEnd = -1;
        Prev = fileContent.indexOf("MODE:");
        if (Prev == -1)
            return;
        
        // The mode text lies between 'MODE:' and the last '#@#' in the file, so '...MODE:4#@#\r\n'
        // gives '4'. This depends on MODE being the final field.
        Next = fileContent.lastIndexOf("#@#");
        if (Next == -1)
        	return;
        
        String sMode = fileContent.substring(Prev + 5, Next);
        // Integer.valueOf throws NumberFormatException when that text is not a number, and nothing
        // in this method catches it.
        AppConfig.listMode = Integer.valueOf(sMode);
        // 解析
        int offset = fileContent.indexOf("DEFAULTCHS:");
        if (offset == -1)
        	return;
        
        // 11 is the length of 'DEFAULTCHS:'. The list ends where 'MODE:' begins, at the position
        // found above as Prev.
        String sChannelList = fileContent.substring(offset + 11, Prev);
        ArrayList<DeviceInfo> devices = new ArrayList<DeviceInfo>();
        
        // Each pass cuts one CRLF-ended line off the list and reads four '#@#'-ended fields from
        // it. A line with fewer fields stops the loop, and the devices read so far are still
        // passed on.
        while ((dwEnd = sChannelList.indexOf("\r\n")) != -1)
        {
        	DeviceInfo itemDevice = new DeviceInfo();
            String sTmp = sChannelList.substring(0, dwEnd);
            sChannelList = sChannelList.substring(dwEnd + 2);
            Next = sTmp.indexOf("#@#");
            if (Next == -1)
                break;
            
            itemDevice.name  = sTmp.substring(0, Next);
            // Prev now points past the separator, 3 being the length of '#@#'.
            Prev = Next + 3;
            
            sTmp = sTmp.substring(Prev);
            Next = sTmp.indexOf("#@#");
            if (Next == -1)
                break;
            itemDevice.address = sTmp.substring(0, Next);
            Prev = Next + 3;
            
            sTmp = sTmp.substring(Prev);
            Next = sTmp.indexOf("#@#");
            if (Next == -1)
                break;
            itemDevice.channelNo = Integer.valueOf(sTmp.substring(0, Next));

            Prev = Next + 3;
            
            sTmp = sTmp.substring(Prev);
            Next = sTmp.indexOf("#@#");
            if (Next == -1)
                break;
            itemDevice.uiIndex = Integer.valueOf(sTmp.substring(0, Next));
            devices.add(itemDevice);
        }
        
        AppConfig.setPreviewDevices(devices);
    }



    // ------------------------------------
    // save / read app config files
    // ------------------------------------


    // aes_encrypt data
    class EncryptedProfile
    {
        /**
         * The JSON names 'version' and 'value' are what saveDeviceList and writeSpareList write
         * and what the loaders parse. version comes from the JNI layer when encrypting and is
         * handed back to it when decrypting.
         */
        @SerializedName("version")
        public String version;
        /**
         * The encrypted bytes from the JNI call, turned into text.
         */
        @SerializedName("value")
        public String value;

        private EncryptedProfile()
        {
        }
    }



    /**
     * Stores the password as JSON with encryState 1: its bytes are Base64 encoded with flag 2
     * (NO_WRAP), encrypted by the JNI AES call and placed in value together with the JNI profile
     * version. loadGesturePassword undoes these steps in reverse order. Only a failure to prepare
     * the local path returns false; write errors are printed and true is still returned.
     */
    public boolean saveGesturePassword(String sPsw)
    {
        String sConfPath = "/.GesturePassword.txt";
        if (!AppConfig.ensureLocalPath(sConfPath))
            return false;
        FileWriter fw = null;
        try
        {
            fw = new FileWriter(AppConfig.dataDir+"/.GesturePassword.txt", false);
            interfaceJNI JniProv = interfaceJNI.getInstance();
            byte[] encData = JniProv.aes256_encrypt_string(Base64.encode(sPsw.getBytes(), 2));
            AppConfig.ConfigEnvelope data = new AppConfig.ConfigEnvelope();
            data.value = new String(encData);
            data.encryState = 1;
            data.version = JniProv.get_encry_profile_version();
            Gson saveGson = new Gson();
            fw.write(saveGson.toJson(data));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (fw != null)
            {
                try
                {
                    fw.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }







    // ------------------------------------
    // 设备列表加载保存
    // ------------------------------------

    // 保存设备列表
    public boolean saveDeviceList(boolean bEmergency)
    {
        // With bEmergency true the list goes to encDeviceFileName in external storage, otherwise
        // to fav.txt in the data folder. In both cases writeFavorites then writes the same
        // encrypted text to fav.txt. Returns false when a path cannot be prepared or on IO and
        // JSON errors.
        FileWriter fileWriterEncryped = null;
        try
        {
            File deviceConfig = null;
            if ("sdcard".equals("data"))
            {
                deviceConfig = new File(AppConfig.dataDir + AppConfig.encDeviceFileName);
                if (!AppConfig.ensureLocalPath(AppConfig.encDeviceFileName))
                    return false;

                fileWriterEncryped = new FileWriter(AppConfig.dataDir + AppConfig.encDeviceFileName, false);
            }
            else
            {
                if (bEmergency == true)
                {
                    if (!AppConfig.ensureExternalPath(AppConfig.encDeviceFileName))
                        return false;

                    fileWriterEncryped = new FileWriter(AppConfig.storageDir + "/" + AppConfig.appFolder + AppConfig.encDeviceFileName, false);
                }
                else
                {
                    deviceConfig = new File(AppConfig.dataDir + "/fav.txt");
                    if (!deviceConfig.exists() )
                        LogFacade.info("应用程序目录下的设备列表不见了。。。。。");

                    if (!AppConfig.ensureLocalPath("/fav.txt"))
                        return false;
                    fileWriterEncryped = new FileWriter(AppConfig.dataDir + "/fav.txt", false);
                }
            }

            // The key names keep their trailing colons, matching the markers of the older text
            // format. loadDeviceList looks for the quoted 'VERSION:' key to tell plain JSON from
            // the other forms.
            JSONObject config = new JSONObject();
            // 版本和 guid
            config.put("VERSION:", AppConfig.versionName.trim());
            config.put("GUID:", AppConfig.guid.trim());
            JSONArray listValid = new JSONArray();
            int iSize = deviceList.size();

            for (int i = 0; i < iSize; i++)
            {
                DeviceInfo item = (DeviceInfo)deviceList.get(i);
                if (item != null)
                {
                    JSONObject device = new JSONObject();
                    device.put("serverName", item.name );
                    device.put("serverAddress", item.address);
                    device.put("localAddress", item.localAddress);
                    device.put("serverType", item.deviceType );
                    device.put("deviceVersion", item.deviceVersion );
                    device.put("serverCmdPort", item.serverCmdPort);
                    device.put("mac", item.mac );
                    device.put("deviceSN", item.serialNumber);
                    device.put("pushDevice", item.pushDevice);
                    device.put("productModel",item.model);
                    // The second put for encryState replaces the first, so each record is saved
                    // with 2. loadDeviceList decrypts credentials only for 1, so these credentials
                    // are read back as they were written.
                    device.put("encryState", 1);
                    device.put("userName",item.userName);
                    device.put("password", item.password);
                    device.put("encryState", 2);
                    listValid.put(device);
                }
            }
            config.put("VALID_DEVICELIST:",listValid);

            String encryptContent = config.toString();
            // The JSON is Base64 encoded without line breaks before encryption. The loaders
            // decrypt first and then Base64 decode, the reverse order.
            byte[] b64Content = Base64.encode(encryptContent.getBytes(),Base64.NO_WRAP);
            interfaceJNI interfaceJNI = new interfaceJNI();
            byte[] encData =interfaceJNI.aes256_encrypt_string(b64Content);
            EncryptedProfile data = new EncryptedProfile();
            data.version = interfaceJNI.getInstance().get_encry_profile_version();
            // The trimmed text of the encrypted bytes becomes the envelope value.
            data.value = new String(encData).trim();

            Gson saveGson = new Gson();
            String json = saveGson.toJson(data);
            fileWriterEncryped.write(json);
            // The writer is closed and set to null here so the finally block does not close it a
            // second time.
            fileWriterEncryped.close();
            fileWriterEncryped = null;
            // The copy to fav.txt is made only after the main file has been written; an exception
            // above skips it.
            writeFavorites(json);
        }
        catch (IOException e)
        {
            return false;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            if (fileWriterEncryped != null)
            {
                try
                {
                    fileWriterEncryped.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    /**
     * Writes the given text over fav.txt in the data folder. When encDeviceFileName is missing
     * from the data folder, ensureLocalPath must succeed first or nothing is written. IO errors
     * are only printed.
     */
    private void writeFavorites(String encJson) {

        File deviceConfig = new File(AppConfig.dataDir +File.separator+AppConfig.encDeviceFileName);
        if (!deviceConfig.exists())
        {
            if (!AppConfig.ensureLocalPath(AppConfig.encDeviceFileName))
                return;
        }
        FileWriter writer = null;
        try{
            writer = new FileWriter(AppConfig.dataDir+"/fav.txt",false);
            writer.write(encJson);
        }catch (IOException e){
            e.printStackTrace();
        }
        finally
        {
            if(null!=writer){
                try {
                    writer.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    // 加载 JSON 格式的设备列表
    public int loadDeviceList(boolean bEmergency)
    {
        // Reads fav.txt when bEmergency is false and the external encDeviceFileName when it is
        // true. Three forms are accepted: plain JSON holding the quoted 'VERSION:' key, Base64 of
        // that JSON, or an EncryptedProfile envelope that is decrypted through JNI and then Base64
        // decoded. The parsed devices replace tempDeviceList or deviceList and their count is
        // returned; -1 means a missing, empty or unreadable file.
        String sConfig = "";
        if ("sdcard".equals("data"))
        {
            String sFile = AppConfig.dataDir + AppConfig.encDeviceFileName;
            File deviceConfig = new File(sFile);
            if (!deviceConfig.exists())
            {
                AppConfig.ensureLocalPath(AppConfig.encDeviceFileName);
                // An old external copy is moved into the data folder before reading.
                copyFileIfExists(AppConfig.storageDir + "/" + AppConfig.appFolder + AppConfig.encDeviceFileName, sFile);
                deviceConfig = new File(AppConfig.storageDir + "/" + AppConfig.appFolder + AppConfig.encDeviceFileName);
                if (deviceConfig.exists())
                    deviceConfig.delete();

            }
            sConfig = AppConfig.readTextFile(sFile);
        }
        else
        {
            if (bEmergency)
            {
                if (!AppConfig.ensureExternalPath(AppConfig.encDeviceFileName))
                    return -1;
                sConfig = AppConfig.readTextFile(AppConfig.storageDir + "/" + AppConfig.appFolder + AppConfig.encDeviceFileName);
            }
            else
            {
                if (!AppConfig.ensureLocalPath("/fav.txt"))
                    return -1;
                sConfig = AppConfig.readTextFile(AppConfig.dataDir + "/fav.txt");
            }
        }

        if (sConfig == null)
            return -1;
        if (sConfig.equals(""))
            return -1;

        try
        {
            // The plain JSON check comes first; only text without the quoted key is tried as
            // Base64 and then as an envelope.
            if(!sConfig.contains("\"VERSION:\""))
            {
                String tempDecodeContent = "";
                try
                {
                    // Flag 0 is Base64.DEFAULT. Text that is not Base64 throws, the exception is
                    // ignored, and the decoded text stays empty so the envelope path is taken.
                    tempDecodeContent = new String(Base64.decode(sConfig, 0));
                }
                catch (IllegalArgumentException e)
                {

                }
                if(tempDecodeContent.contains("\"VERSION:\""))
                {
                    sConfig = tempDecodeContent;
                }
                else
                {
                    Gson gson = new Gson();
                    // A body that is not JSON makes Gson throw JsonSyntaxException, which the
                    // catch below turns into -1.
                    EncryptedProfile deviceCache = gson.fromJson(sConfig,EncryptedProfile.class);
                    if(deviceCache != null)
                    {
                        // The stored version is handed back so the JNI side decrypts with the
                        // matching profile.
                        byte[] encData = interfaceJNI.getInstance().aes256_decrypt_string( deviceCache.version,deviceCache.value.getBytes());
                        try
                        {
                            String b64Content = new String(Base64.decode(encData, 0));
                            sConfig = b64Content;
                        }
                        catch (IllegalArgumentException e)
                        {
                            // When the decrypted bytes are not Base64, sConfig keeps the envelope
                            // text, and the getString call below then fails with JSONException,
                            // giving -1.
                            e.printStackTrace();
                        }
                    }
                }
            }
            JSONObject nodeValue = new JSONObject(sConfig);

            // getString and getJSONArray throw when 'VERSION:', 'GUID:' or the list is absent, so
            // all three are required, while each device field below falls back to a default.
            AppConfig.configVersion = nodeValue.getString("VERSION:");
            AppConfig.guid = nodeValue.getString("GUID:");

            JSONArray servers = nodeValue.getJSONArray("VALID_DEVICELIST:");
            int serversCount = servers.length();

            ArrayList<DeviceInfo> devices = new ArrayList<DeviceInfo>();

            for (int i = 0; i < serversCount; i++)
            {
                JSONObject itemDevice = servers.getJSONObject(i);
                DeviceInfo device = new DeviceInfo();
                // Indexes follow the order in the file, starting at 0.
                device.index = i;
                device.name = itemDevice.optString("serverName", "");
                device.address = itemDevice.optString("serverAddress", "");
                device.userName = itemDevice.optString( "userName", "");
                device.password = itemDevice.optString( "password", "");
                device.localAddress = itemDevice.optString( "localAddress", "");
                device.deviceType = itemDevice.optInt( "serverType", 0);
                device.deviceVersion = itemDevice.optInt( "deviceVersion", 0 );
                // A missing command port defaults to 80, while the other numeric fields default to
                // 0.
                device.serverCmdPort = itemDevice.optInt("serverCmdPort", 80);
                device.mac = itemDevice.optString("mac", "");
                device.serialNumber = itemDevice.optString("deviceSN", "");
                device.pushDevice = itemDevice.optBoolean("pushDevice", false);
                device.model = itemDevice.optString("productModel","");

                int encryState = itemDevice.optInt("encryState",0);
                // Only records marked 1 hold encrypted credentials; they are decrypted with
                // CryptoUtil and the fixed key string shown.
                if(encryState == 1)
                {
                    device.userName = CryptoUtil.decrypt("tvt", device.userName);
                    device.password = CryptoUtil.decrypt("tvt", device.password);
                }

                devices.add(device);
            }
            // No list is touched until the whole array has been parsed, so a failure part way
            // through leaves the target list as it was.
            if (bEmergency)
            {
                if (tempDeviceList == null)
                    return -1;
                tempDeviceList.clear();
                tempDeviceList.addAll(devices);
            }
            else
            {
                if (deviceList == null)
                    return -1;
                deviceList.clear();
                deviceList.addAll(devices);
            }

            return devices.size();
        }
        catch (JsonSyntaxException ex)
        {
            ex.printStackTrace();
            return -1;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return -1;
        }
    }



    /**
     * Works like loadDeviceList but expects the envelope form only, read from encDeviceFileName in
     * the data folder, and always targets deviceList. Returns the device count, or -1 for a
     * missing or empty file and parse errors.
     */
    public int loadEncryptedDeviceList()
    {
        String sConfFile = AppConfig.encDeviceFileName;
        if (!AppConfig.ensureLocalPath(sConfFile))
            return -1;

        String encryptedEntry = AppConfig.readTextFile(AppConfig.dataDir + sConfFile);
        if (encryptedEntry == null)
            return -1;
        if (encryptedEntry.equals(""))
            return -1;

        try
        {
            Gson gson = new Gson();
            EncryptedProfile deviceCache = gson.fromJson(encryptedEntry,EncryptedProfile.class);

            if(deviceCache == null)
                return -1;
            byte[] encData = interfaceJNI.getInstance().aes256_decrypt_string( deviceCache.version,deviceCache.value.getBytes());
            try
            {
                String b64Content = new String(Base64.decode(encData, 0));
                encryptedEntry = b64Content;
            }
            catch (IllegalArgumentException e)
            {
                // Undecodable bytes leave the envelope text in place, which then fails as JSON
                // below and gives -1.
                e.printStackTrace();
            }

            JSONObject nodeValue = new JSONObject(encryptedEntry);

            AppConfig.configVersion = nodeValue.getString("VERSION:");
            AppConfig.guid = nodeValue.getString("GUID:");

            JSONArray servers = nodeValue.getJSONArray("VALID_DEVICELIST:");
            int serversCount = servers.length();
            ArrayList<DeviceInfo> devices = new ArrayList<DeviceInfo>();

            for (int i = 0; i < serversCount; i++)
            {
                JSONObject itemDevice = servers.getJSONObject(i);
                DeviceInfo device = new DeviceInfo();
                device.index = i;
                device.name = itemDevice.optString("serverName", "");
                device.address = itemDevice.optString("serverAddress", "");
                device.userName = itemDevice.optString( "userName", "");
                device.password = itemDevice.optString( "password", "");
                device.localAddress = itemDevice.optString( "localAddress", "");
                device.deviceType = itemDevice.optInt( "serverType", 0);
                device.deviceVersion = itemDevice.optInt( "deviceVersion", 0 );
                device.serverCmdPort = itemDevice.optInt("serverCmdPort", 80);
                device.mac = itemDevice.optString("mac", "");
                device.serialNumber = itemDevice.optString("deviceSN", "");
                device.pushDevice = itemDevice.optBoolean("pushDevice", false);
                device.model = itemDevice.optString("productModel","");

                int encryState = itemDevice.optInt("encryState",0);
                if(encryState == 1)
                {
                    device.userName = CryptoUtil.decrypt("tvt", device.userName);
                    device.password = CryptoUtil.decrypt("tvt", device.password);
                }

                devices.add(device);
            }
            if (deviceList != null)
            {
                deviceList.clear();
                deviceList.addAll(devices);
            }
            else
                return -1;
            return devices.size();
        }
        catch (JsonSyntaxException ex)
        {
            ex.printStackTrace();
            return -1;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return -1;
        }
    }



    // 收藏通道保存
    public boolean saveFavChannels()
    {
        // Writes favGroups as text: a version line, a guid line, then 'GROUPLIST:' and, per group,
        // its key, its visible flag as 1 or 0, and one CRLF-ended line per device with ten
        // '#@#'-ended fields: name, address, user, password, channel, local address, type,
        // version, extra type and MAC. Each group closes with '@@@\r\n'. The first device line
        // starts right after the group's flag on the same line, which is where loadFavGroups
        // begins reading devices.
        String sConfPath = "/favchannel.txt";
        if (!AppConfig.ensureLocalPath(sConfPath))
            return false;

        FileWriter fileWriter = null;
        try
        {
            fileWriter = new FileWriter(AppConfig.dataDir + "/favchannel.txt", false);

            // 第 0,1 行，版本和 guid
            String sContent = "VERSION:" + AppConfig.versionName.trim() + "\r\n";
            sContent += "GUID:" + AppConfig.guid.trim() + "\r\n";

            sContent += "GROUPLIST:";
            DeviceGroup itemTemp = null;
            DeviceInfo device = null;
            int iSize = favGroups.size();
            for (int i = 0; i < iSize; i++)
            {
                itemTemp = favGroups.get(i);
                if (itemTemp == null)
                    continue;
                // 组名称
                sContent += itemTemp.key;
                // A visible group 'G' with one device gives 'G#@#1#@#', that device's fields, then
                // '\r\n@@@\r\n'.
                sContent = sContent + "#@#" + (itemTemp.visible ? 1 : 0);
                sContent += "#@#";

                // 组设备列表
                for (int n = 0; n < itemTemp.devices.size(); n++)
                {
                    device = itemTemp.devices.get(n);
                    // A null device still writes an empty line.
                    if (device != null)
                    {
                        sContent += device.name + "#@#";
                        sContent += device.address + "#@#";
                        sContent += device.userName + "#@#";
                        sContent += device.password + "#@#";
                        sContent = sContent + (device.channelNo ) + "#@#";
                        sContent += device.localAddress + "#@#";
                        sContent = sContent + (device.deviceType ) + "#@#";
                        sContent = sContent + (device.deviceVersion ) + "#@#";
                        sContent = sContent + (device.extraType ) + "#@#";
                        sContent += device.mac + "#@#";
                    }
                    sContent += "\r\n";
                }
                sContent += "@@@\r\n";
            }
            fileWriter.write(sContent);
            // Closed and set to null here so the finally block skips a second close.
            fileWriter.close();
            fileWriter = null;
        }
        catch (IOException e)
        {
            return false;
        }
        finally
        {
            if (fileWriter != null)
            {
                try
                {
                    fileWriter.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }


    
    /**
     * Writes each push setting as XML: a 'content' root and one 'DeviceItem' per entry with its
     * flags as '1' or '0' attributes. Inside come the sections MotionChs, SensorChs, Osc, Avd,
     * Tripwire, Pea and Vfd, each holding guid, chName and checked elements per channel in that
     * order. loadPushConfig reads the same element and attribute names, spelling included. A null
     * list returns false; IO errors are logged and return false.
     */
    public boolean savePushConfig(ArrayList<DevicePushConfig> result)
    {
        if ( result == null )
            return false;

        FileWriter fileWriter = null;
        try
        {
            if ("sdcard".equals("data"))
            {
                String sConfPath = "/SuperLivePlus_pushconfig.txt";
                if (!AppConfig.ensureLocalPath(sConfPath))
                    return false;

                fileWriter = new FileWriter(AppConfig.dataDir + "/SuperLivePlus_pushconfig.txt", false);
            }
            else
            {
                String sConfPath = "/SuperLivePlus_pushconfig.txt";
                if (!AppConfig.ensureExternalPath(sConfPath))
                    return false;

                fileWriter = new FileWriter(AppConfig.storageDir + "/" + AppConfig.appFolder + "/SuperLivePlus_pushconfig.txt", false);
            }

            // The document is built in a StringWriter and written to the file in one call at the
            // end.
            XmlSerializer s = Xml.newSerializer();
            StringWriter stringWriter = new StringWriter();
            s.setOutput(stringWriter);

            s.startDocument("UTF-8", true);

            // These text calls only add line breaks and tabs for indentation; the reader passes
            // over the resulting text nodes because their names match none of the tags it looks
            // for.
            s.text("\n");
            s.startTag("", "content");

            s.text("\n");
            
            int iSize = result.size();
            for (int i=0; i<iSize; ++ i)
            {
            	DevicePushConfig item = (DevicePushConfig)result.get(i);
            	
                s.text("\t");
            	s.startTag("", "DeviceItem");
            	
            	s.attribute("", "name", item.name);
                s.attribute("", "address", item.address);        
                // Booleans become '1' or '0', the form loadPushConfig compares against '1'.
                s.attribute("", "DeviceStatus", (item.pushEnabled == true ? 1 : 0) + "");
                s.attribute("", "PushTrigger", item.pushTrigger + "");
                s.attribute("", "NoDiskStatus", (item.noDiskEnabled == true ? 1 : 0) + "");
                s.attribute("", "DiskErrorsStatus", (item.diskRWErrorEnabled == true ? 1 : 0) + "");
                s.attribute("", "DiskfullStatus", (item.diskFullEnabled == true ? 1 : 0) + "");
                s.attribute("", "IllegalaccessStatus", (item.illegalAccessEnabled == true ? 1 : 0) + "");
                s.attribute("", "VideoLossStatus", (item.videoLossEnabled == true ? 1 : 0) + "");
                s.attribute("", "IpcOffLineStatus", (item.frontEndOfflineEnabled == true ? 1 : 0) + "");
                s.attribute("", "HddFullOutStatus", (item.hddPullOutEnabled == true ? 1 : 0) + "");
                s.attribute("", "FaceMatch", (item.faceMatchEnabled == true ? 1 : 0) + "");
                s.attribute("", "DevicePushSattus", item.status);
                s.attribute("", "DeviceSN", item.serialNumber);

                s.text("\n");
                s.text("\n\t\t");
            	s.startTag("", "MotionChs");


                s.text("\n");

                if (item.motionEntries != null && item.motionEntries.size() > 0)
                {
                    for (int m = 0; m < item.motionEntries.size(); m++)
                    {
                    	ConfigEntry channel = item.motionEntries.get(m);
                        s.text("\t\t\t");
                    	s.startTag("", "guid");
                        // channel.settings must be set for every entry, because its guid is
                        // written for each channel.
                        s.text(channel.settings.getGuid());
                        s.endTag("", "guid");
                        s.text("\n");

                        s.text("\t\t\t");
                    	s.startTag("", "chName");
                        String sChName = channel.title;
                        // A null title is written as empty text.
                        if (sChName == null)
                            sChName = "";

                        s.text(sChName);
                        s.endTag("", "chName");
                        s.text("\n");

                        s.text("\t\t\t");
                        s.startTag("", "checked");
                        s.text((channel.enabled == true ? 1 : 0) + "");
                        s.endTag("", "checked");
                        s.text("\n");
                    }
                }

                s.text("\t\t");
            	s.endTag("", "MotionChs");            	
            	
                s.text("\n");



                s.text("\n\t\t");
            	// The remaining sections repeat the MotionChs layout for their own lists; a null
            	// or empty list still writes an empty section element.
            	s.startTag("", "SensorChs");

                s.text("\n");
                if (item.sensorEntries != null && item.sensorEntries.size() > 0)
                {
                    for (int m = 0; m < item.sensorEntries.size(); m++)
                    {
                    	ConfigEntry channel = item.sensorEntries.get(m);

                        s.text("\t\t\t");
                    	s.startTag("", "guid");
                        s.text(channel.settings.getGuid());
                        s.endTag("", "guid");
                        s.text("\n");

                        s.text("\t\t\t");
                    	s.startTag("", "chName");
                        String sChName = channel.title;
                        if (sChName == null)
                            sChName = "";

                        s.text(sChName);
                        s.endTag("", "chName");
                        s.text("\n");

                        s.text("\t\t\t");
                        s.startTag("", "checked");
                        s.text((channel.enabled == true ? 1 : 0) + "");
                        s.endTag("", "checked");
                        s.text("\n");
                    }
                }

                s.text("\t\t");
            	s.endTag("", "SensorChs");            	
            	
                s.text("\n");


                s.text("\n\t\t");
            	s.startTag("", "Osc");

                s.text("\n");
                if (item.oscEntries != null && item.oscEntries.size() > 0)
                {
                    for (int m = 0; m < item.oscEntries.size(); m++)
                    {
                    	ConfigEntry channel = item.oscEntries.get(m);

                        s.text("\t\t\t");
                    	s.startTag("", "guid");
                        s.text(channel.settings.getGuid());
                        s.endTag("", "guid");
                        s.text("\n");

                        s.text("\t\t\t");
                    	s.startTag("", "chName");
                        String sChName = channel.title;
                        if (sChName == null)
                            sChName = "";

                        s.text(sChName);
                        s.endTag("", "chName");
                        s.text("\n");

                        s.text("\t\t\t");
                        s.startTag("", "checked");
                        s.text((channel.enabled == true ? 1 : 0) + "");
                        s.endTag("", "checked");
                        s.text("\n");
                    }
                }


                s.text("\t\t");
            	s.endTag("", "Osc");
                s.text("\n");


                s.text("\n\t\t");
            	s.startTag("", "Avd");

                s.text("\n");
                if (item.avdEntries != null && item.avdEntries.size() > 0)
                {
                    for (int m = 0; m < item.avdEntries.size(); m++)
                    {
                    	ConfigEntry channel = item.avdEntries.get(m);

                        s.text("\t\t\t");
                    	s.startTag("", "guid");
                        s.text(channel.settings.getGuid());
                        s.endTag("", "guid");
                        s.text("\n");

                        s.text("\t\t\t");
                    	s.startTag("", "chName");
                        String sChName = channel.title;
                        if (sChName == null)
                            sChName = "";

                        s.text(sChName);
                        s.endTag("", "chName");
                        s.text("\n");

                        s.text("\t\t\t");
                        s.startTag("", "checked");
                        s.text((channel.enabled == true ? 1 : 0) + "");
                        s.endTag("", "checked");
                        s.text("\n");
                    }
                }

                s.text("\t\t");
            	s.endTag("", "Avd");
                s.text("\n");


                s.text("\n\t\t");
                s.startTag("", "Tripwire");

                s.text("\n");
                if (item.tripwireEntries != null && item.tripwireEntries.size() > 0)
                {
                    for (int m = 0; m < item.tripwireEntries.size(); m++)
                    {
                        ConfigEntry channel = item.tripwireEntries.get(m);
                        s.text("\t\t\t");
                        s.startTag("", "guid");
                        s.text(channel.settings.getGuid());
                        s.endTag("", "guid");
                        s.text("\n");

                        s.text("\t\t\t");
                        s.startTag("", "chName");
                        String sChName = channel.title;
                        if (sChName == null)
                            sChName = "";

                        s.text(sChName);
                        s.endTag("", "chName");
                        s.text("\n");

                        s.text("\t\t\t");
                        s.startTag("", "checked");
                        s.text((channel.enabled == true ? 1 : 0) + "");
                        s.endTag("", "checked");
                        s.text("\n");
                    }
                }

                s.text("\t\t");
                s.endTag("", "Tripwire");
                s.text("\n");


                s.text("\n\t\t");
                s.startTag("", "Pea");

                s.text("\n");
                if (item.peaEntries != null && item.peaEntries.size() > 0)
                {
                    for (int m = 0; m < item.peaEntries.size(); m++)
                    {
                        ConfigEntry channel = item.peaEntries.get(m);

                        s.text("\t\t\t");
                        s.startTag("", "guid");
                        s.text(channel.settings.getGuid());
                        s.endTag("", "guid");
                        s.text("\n");

                        s.text("\t\t\t");
                        s.startTag("", "chName");
                        String sChName = channel.title;
                        if (sChName == null)
                            sChName = "";

                        s.text(sChName);
                        s.endTag("", "chName");
                        s.text("\n");

                        s.text("\t\t\t");
                        s.startTag("", "checked");
                        s.text((channel.enabled == true ? 1 : 0) + "");
                        s.endTag("", "checked");
                        s.text("\n");
                    }
                }

                s.text("\t\t");
                s.endTag("", "Pea");
                s.text("\n");

                s.text("\n\t\t");

                s.startTag("", "Vfd");

                s.text("\n");

                if (item.vfdEntries != null && item.vfdEntries.size() > 0){
                    for (int m = 0; m < item.vfdEntries.size(); m++)
                    {
                        ConfigEntry channel = item.vfdEntries.get(m);

                        s.text("\t\t\t");
                        s.startTag("", "guid");
                        s.text(channel.settings.getGuid());
                        s.endTag("", "guid");
                        s.text("\n");

                        s.text("\t\t\t");
                        s.startTag("", "chName");
                        String sChName = channel.title;
                        if (sChName == null)
                            sChName = "";

                        s.text(sChName);
                        s.endTag("", "chName");
                        s.text("\n");

                        s.text("\t\t\t");
                        s.startTag("", "checked");
                        s.text((channel.enabled == true ? 1 : 0) + "");
                        s.endTag("", "checked");
                        s.text("\n");
                    }
                }

                s.text("\t\t");
                s.endTag("", "Vfd");

                s.text("\n");

                s.text("\t");
                s.endTag("", "DeviceItem");
                s.text("\n\n");
            }
            s.endTag("", "content");
            s.text("\n");
            s.endDocument();

            String sContent = stringWriter.toString();

            fileWriter.write(sContent);        
        }
        catch (IOException e)
        {
        	LogFacade.trace("error "+e.toString());
            return false;
        }
        finally
        {
            if (fileWriter != null)
            {
                try
                {
                    fileWriter.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }


    /**
     * Sets AppConfig.guid only when it is empty. OS version strings starting with '2.2' get a
     * random UUID cut to 16 characters, so a 36-character UUID keeps its first 16, hyphens
     * included; all others use the platform ANDROID_ID.
     */
    public void initGuid(Context context)
    {
        if (AppConfig.guid.equals(""))
        {
            if (AppConfig.osVersion.startsWith("2.2"))
            {
                AppConfig.guid = UUID.randomUUID().toString();
                if (AppConfig.guid.length() > 16)
                    AppConfig.guid = AppConfig.guid.substring(0, 16);
            }
            else
                AppConfig.guid = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
        }
    }


    /**
     * The order of steps matters: the emergency list must be loaded before the merge, and
     * backupList must be applied before it is cleared, or devices deleted in this session would
     * come back from the emergency copy. fav.txt is written first and the external copy second,
     * and only the second save's result is returned; false when any list is null.
     */
    public boolean mergeAndSaveLists()
    {
        // 将应急列表中的新设备合并到主列表，并从主列表移除已删除的设备，然后保存两份列表
        loadDevicesFromFile(true);
        if(tempDeviceList != null && deviceList != null && backupList != null)
        {
            sortAndMerge(tempDeviceList, deviceList);
            removeDevicesNotIn(backupList,deviceList);

            tempDeviceList.clear();
            backupList.clear();
            saveDeviceList(false);

            return saveDeviceList(true);
        }
        return false;
    }
    
    
    /**
     * Starts connecting every offline device: one without a task gets a new one through
     * createLoginTask, and one with a task restarts its connect timer. Every device, online or
     * not, gets pendingState true, so a later socket drop reconnects it. The thread sleeps 200 ms
     * after each offline device, so ten offline devices block the caller for about two seconds.
     */
    public void reconnectAll(Context context,MainViewActivity activity)
    {
    	int iSize = deviceList.size();
    	for (int i=0; i<iSize; ++ i)
    	{
            DeviceInfo item = (DeviceInfo)deviceList.get(i);
            // Tasks are looked up through AppConfig.deviceManager rather than through this
            // object's own loginTasks.
            ServerConnector login = AppConfig.deviceManager.findLoginTask(item.address);

            if (item.online == false)
            {
                if (login == null)
                    createLoginTask(item.name, item.address, item.localAddress,
                                    item.userName, item.password, false, false, item.deviceType, true,context,activity);
                else
                    login.startConnectTimer();

                SystemClock.sleep(200);
            }
            item.pendingState = true;
            deviceList.set(i, item);
        }
    }


    /**
     * Builds the connection task inside a TcpSender callback scheduled with zeros for both
     * numbers, then registers it through AppConfig.deviceManager, where a second task for an
     * address that already has one is dropped. When addToList is set the activity becomes the
     * task's listener.
     */
    void createLoginTask(final String szName, final String szIP, final String szLocalIP,
    		final String szUser, final String szPwd, final boolean isNewDev,
            final boolean showInfo,final int devType, final boolean addToList, final Context context,final MainViewActivity activity)
    {
    	TcpSender.getInstance().scheduleCallback(0, 0, new TaskCallback()
    	{
    		@Override
    		public void onTask(int timerId)
    		{
    			ServerConnector item = new ServerConnector(context,activity,szName, szIP, szLocalIP, szUser, szPwd, isNewDev, showInfo, devType);
    			if (addToList)
    				item.setListener(activity);
    			AppConfig.deviceManager.addLoginTask(item);
    		}
    	});
    }



    // ---------------------------------------
    // smart sorting and addition
    // ---------------------------------------

    // 将 addingList 中不重复的设备追加到 connectList，有变化时重新编号
    public void sortAndMerge(ArrayList<DeviceInfo> addingList, ArrayList<DeviceInfo> connectList)
    {
        // Compares by address only, so an entry with a known address but a new name or password is
        // not taken. With connect list A(0), B(1) and adding list B, C the result is A, B, C with
        // indexes 0, 1, 2; adding A alone changes nothing, indexes included. Appended entries are
        // the same objects as in addingList, so their index changes show there too.
        int addingCount = addingList.size();
        boolean listChanged = false;
        //添加的项目不重复保存
        for (int i = 0; i < addingCount; i++)
        {
            DeviceInfo addingServer = (DeviceInfo)addingList.get(i);
            boolean duplicate = false;

            for (int j = 0; j < connectList.size(); j++)
            {
                DeviceInfo connectServer = connectList.get(j);
                if (addingServer.address.equals(connectServer.address)) // 重复了
                {
                    duplicate = true;
                    break;
                }
            }
            if( duplicate == false )
            {
                listChanged = true;
                connectList.add(addingServer);
            }
        }

        if(listChanged == false) // 没有改变直接返回
            return;
        else{
            int connectSize = connectList.size();
            for( int i = 0 ; i < connectSize ; i ++)
            {
                DeviceInfo device = connectList.get(i);
                device.index = i;
                connectList.set(i,device);
            }
        }
    }
    
    

    /**
     * Removes from modifiedList every entry whose address also appears in source;
     * mergeAndSaveLists uses it to drop the devices kept in backupList. Matches are collected
     * first and removed in one removeAll call, so the index loop is not disturbed by removals.
     */
    public void removeDevicesNotIn(ArrayList<DeviceInfo> source, ArrayList <DeviceInfo> modifiedList)
    {
    	ArrayList<DeviceInfo> tempList = new ArrayList<DeviceInfo>();

        for (int i = 0; i < modifiedList.size(); i++)
        {
        	DeviceInfo temp = modifiedList.get(i);
        	boolean find = false;
        	for (int j = 0; j < source.size(); j++)
        	{
				DeviceInfo old = source.get(j);
				if(temp.address.equals(old.address))
				{
					find = true;
					break;
				}
			}
            if (find == true)
            	tempList.add(temp);
		}
        modifiedList.removeAll(tempList);
    }
    

    /**
     * Returns the stored gesture password. An old external copy is first moved into the data
     * folder; then a ConfigEnvelope with encryState 1 is decrypted through JNI and Base64 decoded
     * with flag 2, matching saveGesturePassword. Any other content, or any failure while decoding,
     * gives the raw file text back.
     */
    public String loadGesturePassword()
    {
        String sConfFile = "/.GesturePassword.txt";
        File sFile = new File(AppConfig.dataDir + sConfFile);
        if(!sFile.exists())
        {
            AppConfig.ensureLocalPath(sConfFile);
            copyFileIfExists(AppConfig.storageDir + "/" + AppConfig.appFolder + sConfFile, AppConfig.dataDir + sConfFile);
            File deviceConfig = new File(AppConfig.storageDir + "/" + AppConfig.appFolder + sConfFile);
            if (deviceConfig.exists())
                deviceConfig.delete();
        }
        String config = AppConfig.readTextFile(AppConfig.dataDir + sConfFile);
        try
        {
            Gson gson = new Gson();
            AppConfig.ConfigEnvelope envelope = gson.fromJson(config,AppConfig.ConfigEnvelope.class);

            // Gson returns null for null or empty text, so an empty or missing file also returns
            // its raw read here.
            if(envelope == null || envelope.encryState != 1)
                return config;

            byte[] encData =interfaceJNI.getInstance().aes256_decrypt_string( envelope.version,envelope.value.getBytes());
            config = new String(Base64.decode(encData, 2));

            return config;
        }
        catch (Exception ex)
        {
            LogFacade.trace(ex.toString());
            return config;
        }
    }
    


    
    /**
     * Reads a device list in the older text layout, but only while the external traversalFileName
     * file exists; otherwise it defers to loadDeviceList. With that file present, bEmergency true
     * reads that file and false reads fav.txt. Text holding 'VERSION:' must also hold
     * 'INVALID_DEVICELIST:' and is split into version, guid, valid list and invalid list; text
     * without 'VERSION:' goes to parseDeviceText. The traversal file is deleted once the text has
     * been parsed, whatever the count.
     */
    public int loadDevicesFromFile(boolean bEmergency)
    {
    	String sConfig = "";
    	File sFile = new File(AppConfig.storageDir + "/" + AppConfig.appFolder + AppConfig.traversalFileName);
    	if(!sFile.exists())
    		return loadDeviceList(bEmergency);

        if (bEmergency)
        {
            if (!AppConfig.ensureExternalPath(AppConfig.traversalFileName))
                return -1;

            sConfig = AppConfig.readTextFile(AppConfig.storageDir + "/" + AppConfig.appFolder + AppConfig.traversalFileName);
        }
        else
        {
            if (!AppConfig.ensureLocalPath("/fav.txt"))
                return -1;

            sConfig = AppConfig.readTextFile(AppConfig.dataDir + "/fav.txt");
        }
        
        if (sConfig == null || sConfig.equals(""))
            return -1;
        
        int iPos1 = -1;
        int iPos2 = -1;
        int iPos3 = -1;
        int iPos4 = -1;
        

        String sList = "";
        String sInvalidList = "";
        int deviceCount = -1;

        if (sConfig.indexOf("VERSION:") != -1)
        {
            iPos1 = sConfig.indexOf("VERSION:");
            iPos2 = sConfig.indexOf("GUID:");
            iPos3 = sConfig.indexOf("VALID_DEVICELIST:");
            iPos4 = sConfig.indexOf("INVALID_DEVICELIST:");
            if (iPos3 == -1)
            {
                iPos3 = sConfig.indexOf("DEVICELIST:");
                if (iPos3 == -1)
                    return -1;
            }

            if (iPos3 == -1 || iPos4 == -1)
                return -1;

            // The offsets skip the markers: 8 for 'VERSION:', 5 for 'GUID:', 17 for
            // 'VALID_DEVICELIST:' and 19 for 'INVALID_DEVICELIST:'. So
            // 'VERSION:2\r\nGUID:g\r\nVALID_DEVICELIST:...' gives version '2' and guid 'g' after
            // trimming.
            iPos1 += 8;
            AppConfig.configVersion = sConfig.substring(iPos1, iPos2).trim();
            iPos2 += 5;
            AppConfig.guid = sConfig.substring(iPos2, iPos3).trim();
            if (iPos4 == -1)
            {
                iPos3 += 11;
                sList = sConfig.substring(iPos3);
            }
            else
            {
            	sInvalidList = sConfig.substring(iPos4 + 19);
                iPos3 += 17;
                sList = sConfig.substring(iPos3, iPos4);
            }

            // 分别读取有效和无效的设备列表
            deviceCount = parseDeviceLines(sList, bEmergency, true);
            // The invalid list is read into backupList only for the main list; in emergency mode
            // it is skipped.
            if (!bEmergency)
                parseDeviceLines(sInvalidList, bEmergency, false);
        }
        else
        {
            // 没有版本号，说明此设备列表来自旧版本
            deviceCount = parseDeviceText(sConfig, bEmergency);
        }

        sFile.delete();

        return deviceCount;
    }
    
    
    
    /**
     * Uses the same text layout as loadDevicesFromFile, read from any path and always into
     * deviceList, and reads only the valid list. Returns 1 whenever parsing was reached, even when
     * no device line was found, and -1 for a null path, an empty file or missing markers.
     */
    public int loadDevicesFromPath(String filePath)
    {
    	String sConfig = "";
        if (filePath == null)
            return -1;

        sConfig = AppConfig.readTextFile(filePath);
        if (sConfig == null || sConfig.equals(""))
            return -1;

        int iPos1 = -1;
        int iPos2 = -1;
        int iPos3 = -1;
        int iPos4 = -1;
        String sList = "";


        if (sConfig.indexOf("VERSION:") != -1)
        {
            iPos1 = sConfig.indexOf("VERSION:");
            iPos2 = sConfig.indexOf("GUID:");
            iPos3 = sConfig.indexOf("VALID_DEVICELIST:");
            iPos4 = sConfig.indexOf("INVALID_DEVICELIST:");
            if (iPos3 == -1)
            {
                iPos3 = sConfig.indexOf("DEVICELIST:");
                if (iPos3 == -1)
                    return -1;
            }
        }
        else{
            parseDeviceText(sConfig, false); // 没有版本号，说明此设备列表来自旧版本
            return 1;
        }

        if (iPos3 == -1 || iPos4 == -1)
            return -1;

        iPos1 += 8;
        AppConfig.configVersion = sConfig.substring(iPos1, iPos2).trim();
        iPos2 += 5;
        AppConfig.guid = sConfig.substring(iPos2, iPos3).trim();
        if (iPos4 == -1)
        {
            iPos3 += 11;
            sList = sConfig.substring(iPos3);
        }
        else
        {
            iPos3 += 17;
            sList = sConfig.substring(iPos3, iPos4);
        }

        // 读取有效的设备列表
        parseDeviceLines(sList, false, true);

        return 1;
    }
    
    

    /**
     * Reads the push settings written by savePushConfig, from the external file when bEmergency is
     * set and from the data folder otherwise. Each DeviceItem becomes a DevicePushConfig, and its
     * seven channel sections are read by readChannelSection into the matching lists. Any
     * exception, such as a PushTrigger that is not a number, gives an empty list, so callers get a
     * list rather than null.
     */
    public ArrayList<DevicePushConfig> loadPushConfig(boolean bEmergency)
    {
        try
        {
            ArrayList <DevicePushConfig> pushResult = new ArrayList<DevicePushConfig>();
            String sConfig = "";
            String sConfPath = "";
            if ("sdcard".equals("data"))
            {
                sConfPath = "/SuperLivePlus_pushconfig.txt";
                if (!AppConfig.ensureLocalPath(sConfPath))
                    return pushResult;
                File deviceConfig = new File(AppConfig.storageDir + "/" + AppConfig.appFolder + "/SuperLivePlus_pushconfig.txt");
                if (deviceConfig.exists())
                {
                    copyFileIfExists(AppConfig.storageDir + "/" + AppConfig.appFolder + "/SuperLivePlus_pushconfig.txt", AppConfig.dataDir + "/SuperLivePlus_pushconfig.txt");
                    deviceConfig.delete();
                }
                sConfig = AppConfig.readTextFile(AppConfig.dataDir + "/SuperLivePlus_pushconfig.txt");
            }
            else
            {
                if (bEmergency)
                {
                    sConfPath = "/SuperLivePlus_pushconfig.txt";
                    if (!AppConfig.ensureExternalPath(sConfPath))
                        return pushResult;

                    sConfig = AppConfig.readTextFile(AppConfig.storageDir + "/" + AppConfig.appFolder + "/SuperLivePlus_pushconfig.txt");
                }
                else
                {
                    sConfPath = "/SuperLivePlus_pushconfig.txt";
                    if (!AppConfig.ensureLocalPath(sConfPath))
                        return pushResult;
                    sConfig = AppConfig.readTextFile(AppConfig.dataDir + "/SuperLivePlus_pushconfig.txt");
                }
            }


            if (sConfig == null || sConfig.equals(""))
                return pushResult;

            // 设备标签
            String tagItem = "DeviceItem";
            // 解析 item 列表
            NodeList Node = XmlUtils.getNodesByTag(sConfig, tagItem);
            // A null node list means there is nothing to read.
            if (Node == null)
                return pushResult;

            for (int i = 0; i < Node.getLength(); i++)
            {
            	DevicePushConfig item = new DevicePushConfig();
                
                
            	Node node = Node.item(i);
            	String sTemp = node.getNodeName();
                if(!sTemp.equals("DeviceItem"))
                	continue;
                Element element = (Element) Node.item(i);
                item.name   = element.getAttribute("name");
                item.address = element.getAttribute("address");
                item.pushEnabled = element.getAttribute("DeviceStatus").equals("1");
                item.pushTrigger = Integer.valueOf(element.getAttribute("PushTrigger"));
                item.noDiskEnabled = element.getAttribute("NoDiskStatus").equals("1");
                item.diskRWErrorEnabled = element.getAttribute("DiskErrorsStatus").equals("1");
                item.diskFullEnabled = element.getAttribute("DiskfullStatus").equals("1");
                item.illegalAccessEnabled = element.getAttribute("IllegalaccessStatus").equals("1");
                item.videoLossEnabled = element.getAttribute("VideoLossStatus").equals("1");
                item.frontEndOfflineEnabled = element.getAttribute("IpcOffLineStatus").equals("1");
                item.hddPullOutEnabled = element.getAttribute("HddFullOutStatus").equals("1");
                item.faceMatchEnabled = element.getAttribute("FaceMatch").equals("1");
                item.status = element.getAttribute("DevicePushSattus");
                item.serialNumber = element.getAttribute("DeviceSN");
                
                
                LogFacade.info(item.address+","+item.pushEnabled);
                
                
	            // Children are handled by node name, so whitespace text nodes and unknown tags are
	            // passed over.
	            node = Node.item(i);
	            NodeList nodeList = node.getChildNodes();
	            for (int m = 0; m < nodeList.getLength(); m++)
	            {
	            	node = nodeList.item(m);
	            	sTemp = node.getNodeName();
	                if(sTemp.equals("MotionChs"))
	                {
	                    readChannelSection(node.getChildNodes(), item.motionEntries);
	                    continue;
	                }

	                if (sTemp.equals("SensorChs"))
	                {
	                    readChannelSection(node.getChildNodes(), item.sensorEntries);
	                    continue;
	                }
	            
	                if (sTemp.equals("Osc"))
	                {
	                    readChannelSection(node.getChildNodes(), item.oscEntries);
	                    continue;
	                }
	                
	                if (sTemp.equals("Avd"))
	                {
	                    readChannelSection(node.getChildNodes(), item.avdEntries);
	                    continue;
	                }
	                if (sTemp.equals("Tripwire"))
	                {
	                    readChannelSection(node.getChildNodes(), item.tripwireEntries);
	                    continue;
	                }

	                if (sTemp.equals("Pea"))
	                {
	                    readChannelSection(node.getChildNodes(), item.peaEntries);
	                    continue;
	                }
	           
	                if (sTemp.equals("Vfd"))
	                {
	                    readChannelSection(node.getChildNodes(), item.vfdEntries);
	                    continue;
	                }
	            
	            }

	            pushResult.add(item);
            }

            // Keeps the first entry for each address: for each i, later entries with the same
            // address are removed, scanning from the end so the positions still to be checked do
            // not shift. Addresses A, B, A, B give A, B.
            for(int i=0;i<pushResult.size();i++)
            {
            	DevicePushConfig item = (DevicePushConfig)pushResult.get(i);
            	for (int n=pushResult.size()-1; n>i; --n)
            	{
            		DevicePushConfig temp = (DevicePushConfig)pushResult.get(n);
            		if (item.address.equals(temp.address))
                         pushResult.remove(n);
            	}
            }

            LogFacade.info("RestorePushConfig1 list.size = " + pushResult.size());

            return pushResult;
        }
        catch (Exception initException)
        {
            initException.printStackTrace();
            return new ArrayList<DevicePushConfig>();
        }
    }



    /**
     * Builds ConfigEntry objects from the guid, chName and checked children in document order. An
     * entry is added only when its checked element is reached, after which a fresh one starts, so
     * a triple without checked is dropped and a guid or name after the last checked is ignored.
     */
    private void readChannelSection(NodeList nodes, ArrayList<ConfigEntry> channels)
    {
        ConfigEntry channel = new ConfigEntry();
        for (int n = 0; n < nodes.getLength(); n++)
        {
            Node subNode = nodes.item(n);
            String sItemTemp = subNode.getNodeName();
            if (sItemTemp.equals("guid"))
                channel.settings = ChannelId.fromString(subNode.getFirstChild().getNodeValue().trim());
            else if (sItemTemp.equals("chName"))
            {
                String chName = subNode.getFirstChild().getNodeValue();
                if(chName != null)
                {
                    channel.title = subNode.getFirstChild().getNodeValue().trim();
                }
            }
            else if (sItemTemp.equals("checked"))
            {
                channel.enabled = subNode.getFirstChild().getNodeValue().trim().equals("1");
                channels.add(channel);
                channel = new ConfigEntry();
            }
        }
    }


    
    // 解析旧版本的设备列表
    public int parseDeviceText(String sConfig, boolean bEmergency)
    {
        // Replaces the emergency or main list with devices read from CRLF-ended lines; text after
        // the last CRLF is ignored. Each line uses '#@#' between fields or, when it has none, '@':
        // name, address, user name and password, optionally followed by port numbers, local
        // address, flag, MAC, push flag, timestamp, selected flag, device type and extra type. A
        // line with fewer than three separators ends the whole parse; the returned value is the
        // list size.
        if (sConfig == null)
            return -1;

        if (sConfig.equals(""))
            return -1;

        // The target list is cleared before parsing, so a parse that stops early keeps only the
        // devices read before the short line.
        ArrayList<DeviceInfo> list = null;
        if (bEmergency)
        {
            if (tempDeviceList == null)
                return -1;
            tempDeviceList.clear();
            list = tempDeviceList;
        }
        else
        {
            if (deviceList == null)
                return -1;
            deviceList.clear();
            list = deviceList;
        }
        int dwEnd = -1;
        int nIndex = 0;
        while ((dwEnd = sConfig.indexOf("\r\n")) != -1)
        {
            DeviceInfo itemDevice = new DeviceInfo();
            itemDevice.index = (nIndex++);
            String sTmp = sConfig.substring(0, dwEnd);
            sConfig = sConfig.substring(dwEnd + 2);

            // 兼容以前版本以 @ 分隔的字符串
            String sSep = "#@#";
            if (sTmp.indexOf("#@#") == -1)
                sSep = "@";

            int Next = sTmp.indexOf(sSep);
            if (Next == -1)
                break;

            itemDevice.name = sTmp.substring(0, Next);
            // Names longer than 24 characters keep their last 24, so a 30-character name loses its
            // first six.
            if (itemDevice.name.length() > 24)
            	itemDevice.name = itemDevice.name.substring(itemDevice.name.length() - 24, itemDevice.name.length());

            sTmp = sTmp.substring(Next + sSep.length());
            Next = sTmp.indexOf(sSep);
            if (Next == -1)
                break;
            itemDevice.address = sTmp.substring(0, Next);

            sTmp = sTmp.substring(Next + sSep.length());
            Next = sTmp.indexOf(sSep);
            if (Next == -1)
                break;
            itemDevice.userName = sTmp.substring(0, Next);

            sTmp = sTmp.substring(Next + sSep.length());
            Next = sTmp.indexOf(sSep);
            // A line that ends right after the password is complete; the device is kept and the
            // next line is read.
            if (Next == -1)
            {
                // 密码之后没有其他字段
                itemDevice.password = sTmp;
                list.add(itemDevice);
                continue;
            }
            itemDevice.password = sTmp.substring(0, Next);
            sTmp = sTmp.substring(Next + sSep.length());

            // Ports fill itemDevice.ports in order. A field that is not a number stores 0 and the
            // loop goes on, while a missing separator stops reading ports early.
            for (int portIndex = 0; portIndex < itemDevice.ports.length; portIndex++)
            {
                Next = sTmp.indexOf(sSep);
                if (Next == -1)
                    break;
                try
                {
                    itemDevice.ports[portIndex] = Integer.parseInt(sTmp.substring(0, Next));
                }
                catch (NumberFormatException e)
                {
                    itemDevice.ports[portIndex] = 0;
                }
                sTmp = sTmp.substring(Next + sSep.length());
            }

            Next = sTmp.indexOf(sSep);
            // An empty local-address field, with the separator at position 0, leaves the default
            // value in place.
            if (Next != -1 && Next != 0)
                itemDevice.localAddress = sTmp.substring(0, Next);
            sTmp = sTmp.substring(Next + sSep.length());
            Next = sTmp.indexOf(sSep);
            if (Next != -1)
            {
                try
                {
                    itemDevice.flag = Integer.parseInt(sTmp.substring(0, Next));
                }
                catch (NumberFormatException e)
                {
                    itemDevice.flag = 0;
                }
                sTmp = sTmp.substring(Next + sSep.length());
            }
            Next = sTmp.indexOf(sSep);
            if (Next != -1)
            {
                itemDevice.mac = sTmp.substring(0, Next);
                sTmp = sTmp.substring(Next + sSep.length());

                Next = sTmp.indexOf(sSep);
                if (Next != -1)
                {
                    try
                    {
                        // The push flag is true only for the value 1; a value that is not a number
                        // keeps the default.
                        itemDevice.pushDevice = (Integer.parseInt(sTmp.substring(0, Next)) == 1);
                    }
                    catch (Exception e)
                    {
                    }
                }
                sTmp = sTmp.substring(Next + sSep.length());

                Next = sTmp.indexOf(sSep);
                if (Next != -1)
                {
                    try
                    {
                        itemDevice.timestamp = Long.parseLong(sTmp.substring(0, Next));
                    }
                    catch (NumberFormatException e)
                    {
                    }

                    sTmp = sTmp.substring(Next + sSep.length());
                }
                Next = sTmp.indexOf(sSep);
                if (Next != -1)
                {
                    try
                    {
                        itemDevice.selected = (Integer.parseInt(sTmp.substring(0, Next)) == 1);
                    }
                    catch (NumberFormatException e)
                    {
                    }

                    sTmp = sTmp.substring(Next + sSep.length());
                }

                Next = sTmp.indexOf(sSep);
                if (Next != -1)
                {
                    try
                    {
                        itemDevice.deviceType = (Integer.parseInt(sTmp.substring(0, Next)));
                    }
                    catch (NumberFormatException e)
                    {
                    }

                    sTmp = sTmp.substring(Next + sSep.length());
                    Next = sTmp.indexOf(sSep);
                    if (Next != -1)
                    {
                        try
                        {
                            itemDevice.extraType = (Integer.parseInt(sTmp.substring(0, Next)));
                        }
                        catch (NumberFormatException e)
                        {
                        }
                    }
                }
            }
            list.add(itemDevice);
        }

        return list.size();
    }
    
    
    
    /**
     * Parses the newer line layout into a fresh list: name, address, user name, password, local
     * address, device type, one field that is passed over, device version, command port, MAC,
     * serial number, push flag and model, each ended by the separator. The list then replaces
     * tempDeviceList (emergency, valid), deviceList (main, valid) or backupList (main, invalid);
     * an emergency invalid list is parsed but not stored. Returns the parsed count, or -1 for
     * empty input or a null target.
     */
    public int parseDeviceLines(String sConfig, boolean bEmergency, boolean bValid)
    {
        if (sConfig == null)
            return -1;

        if (sConfig.equals(""))
            return -1;

        ArrayList<DeviceInfo> list = new ArrayList<DeviceInfo>();

        int index = 0;
        int dwEnd = -1;
        while ((dwEnd = sConfig.indexOf("\r\n")) != -1)
        {
            DeviceInfo itemDevice = new DeviceInfo();
            itemDevice.index = (index++);
            String sTemp = sConfig.substring(0, dwEnd);
            sConfig = sConfig.substring(dwEnd + 2);

            // 兼容以前版本以 @ 分隔的字符串
            String sSep = "#@#";
            if (sTemp.indexOf("#@#") == -1)
                sSep = "@";

            int Next = sTemp.indexOf(sSep);
            if (Next == -1)
                break;
            itemDevice.name = sTemp.substring(0, Next);
            if (itemDevice.name.length() > 24)
                itemDevice.name = itemDevice.name.substring(itemDevice.name.length() - 24, itemDevice.name.length());

            sTemp = sTemp.substring(Next + sSep.length());
            Next = sTemp.indexOf(sSep);
            if (Next == -1)
                break;
            itemDevice.address = sTemp.substring(0, Next);

            sTemp = sTemp.substring(Next + sSep.length());

            // 查找用户名
            Next = sTemp.indexOf(sSep);
            if (Next == -1)
                break;
            itemDevice.userName = sTemp.substring(0, Next);

            // 查找密码
            sTemp = sTemp.substring(Next + sSep.length());
            Next = sTemp.indexOf(sSep);
            // Here, unlike in parseDeviceText, a line needs a separator after the password or the
            // parse stops.
            if (Next == -1)
                break;
            itemDevice.password = sTemp.substring(0, Next);
            sTemp = sTemp.substring(Next + sSep.length());

            Next = sTemp.indexOf(sSep);
            if (Next != -1)
                itemDevice.localAddress = sTemp.substring(0, Next);
            sTemp = sTemp.substring(Next + sSep.length());
            Next = sTemp.indexOf(sSep);
            if (Next != -1)
            {
                try
                {
                    itemDevice.deviceType = Integer.parseInt(sTemp.substring(0, Next));
                }
                catch (NumberFormatException e)
                {
                    itemDevice.deviceType = 0;
                }
            }
            sTemp = sTemp.substring(Next + sSep.length());
            // 跳过一个字段
            Next = sTemp.indexOf(sSep);
            // The field after the device type is passed over without being read.
            sTemp = sTemp.substring(Next + sSep.length());
            Next = sTemp.indexOf(sSep);
            if (Next != -1)
            {
                try
                {
                    itemDevice.deviceVersion = Integer.parseInt(sTemp.substring(0, Next));
                }
                catch (NumberFormatException e)
                {
                    itemDevice.deviceVersion = 0;
                }
            }


            sTemp = sTemp.substring(Next + sSep.length());
            Next = sTemp.indexOf(sSep);
            if (Next != -1)
            {
                try
                {
                    // A value that is not a number gives 0 for the port, not the 80 default used
                    // by the JSON loaders.
                    itemDevice.serverCmdPort = Integer.parseInt(sTemp.substring(0, Next));
                }
                catch (NumberFormatException e)
                {
                    itemDevice.serverCmdPort = 0;
                }
            }
            sTemp = sTemp.substring(Next + sSep.length());
            Next = sTemp.indexOf(sSep);
            if (Next != -1)
            {
                itemDevice.mac = sTemp.substring(0, Next);
                sTemp = sTemp.substring(Next + sSep.length());
            }


            // 获取序列号
            Next = sTemp.indexOf(sSep);
            if (Next != -1)
            {
                itemDevice.serialNumber = sTemp.substring(0, Next);
                sTemp = sTemp.substring(Next + sSep.length());
            }

            Next = sTemp.indexOf(sSep);
            if (Next != -1)
            {
                // This parse has no catch, so a push field that is not a number throws
                // NumberFormatException out of the method before any list is replaced.
                itemDevice.pushDevice = (Integer.parseInt(sTemp.substring(0, Next)) == 1);
                sTemp = sTemp.substring(Next + sSep.length());
            }

            Next = sTemp.indexOf(sSep);
            if (Next != -1)
            {
                itemDevice.model = sTemp.substring(0, Next);
            }
            list.add(itemDevice);
        }

        // Lists are replaced only after every line has been read, so an exception above leaves
        // them as they were.
        if (bEmergency)
        {
            if (bValid)
            {
                if (tempDeviceList == null)
                    return -1;

                tempDeviceList.clear();
                tempDeviceList.addAll(list);
            }
        }
        else
        {
            if (bValid)
            {
                if (deviceList == null)
                    return -1;

                deviceList.clear();
                deviceList.addAll(list);
            }
            else
            {
                if (backupList == null)
                    return -1;

                backupList.clear();
                backupList.addAll(list);
            }
        }

        return list.size();
    }





    // 加载收藏分组列表
    public boolean loadFavGroups()
    {
        // Clears favGroups and refills it from favchannel.txt in the layout saveFavChannels
        // writes; a file without 'VERSION:' goes to parseLegacyFavGroups. Returns false only when
        // the file cannot be prepared or is empty.
        if (favGroups != null)
            favGroups.clear();

        String sConfig = "";
        if (!AppConfig.ensureLocalPath("/favchannel.txt"))
            return false;
        sConfig = AppConfig.readTextFile(AppConfig.dataDir + "/favchannel.txt");
        if (sConfig == null || sConfig.equals(""))
            return false;

        int iPos1 = -1;
        int iPos2 = -1;
        int iPos3 = -1;

        if (sConfig.indexOf("VERSION:") != -1)
        {
            iPos1 = sConfig.indexOf("VERSION:");
            iPos2 = sConfig.indexOf("GUID:");
            iPos3 = sConfig.indexOf("GROUPLIST:");

            iPos1 += 8;
            AppConfig.configVersion = sConfig.substring(iPos1, iPos2).trim();
            iPos2 += 5;
            AppConfig.guid = sConfig.substring(iPos2, iPos3).trim();
            // 10 is the length of 'GROUPLIST:'. The version and guid read just above overwrite the
            // values in AppConfig.
            iPos3 += 10;
            sConfig = sConfig.substring(iPos3);
        }
        else
        { // 没有版本号，说明此列表来自旧版本
        	parseLegacyFavGroups(sConfig);
            return true;
        }


        while (true)
        {
            DeviceGroup group = new DeviceGroup();
            // Each group ends with '@@@\r\n'; text after the last one is ignored.
            int dwEnd = sConfig.indexOf("@@@\r\n");
            if (dwEnd == -1)
                break;

            String sTemp = sConfig.substring(0, dwEnd);
            sConfig = sConfig.substring(dwEnd+5);

            String sSep = "#@#";
            int Next = sTemp.indexOf("#@#");
            if (Next == -1)
            {
                sSep = "@";
                Next = sTemp.indexOf("@");
                if (Next == -1)
                    break;
            }


            group.key = (sTemp.substring(0, Next));
            // A key equal to the default key at the same position takes that position's display
            // name; other keys are shown as written. groupKeys is indexed by the count of groups
            // read so far, so the file must not hold more groups than that array has entries.
            if (group.key.equals(AppConfig.groupKeys[favGroups.size()]))
                group.displayName = AppConfig.groupNames[favGroups.size()];
            else
                group.displayName = group.key;


            // Over 24 characters, both key and display name keep the last 24.
            if (group.displayName.length() > 24)
                group.key = group.displayName = group.displayName.substring(group.displayName.length() - 24, group.displayName.length());

            sTemp = sTemp.substring(Next + sSep.length());

            Next = sTemp.indexOf(sSep);
            if (Next == -1)
                break;

            String sVisible = sTemp.substring(0, Next);
            // Only '1' makes the group visible; a value that is not a number throws
            // NumberFormatException out of the method.
            group.visible = (Integer.parseInt(sVisible) == 1);
            sTemp = sTemp.substring(Next + sSep.length());

            ArrayList<DeviceInfo> devices = new ArrayList<DeviceInfo>();
            // Device lines are read until one lacks a field; a line missing any of the ten
            // separators ends this group's device list.
            while (true)
            {
                dwEnd = sTemp.indexOf("\r\n");
                if (dwEnd == -1)
                    break;

                String sByChannel = sTemp.substring(0, dwEnd);
                sTemp = sTemp.substring(dwEnd + 2);

                int iPos = -1;
                DeviceInfo item = new DeviceInfo();

                iPos = sByChannel.indexOf(sSep);
                if (iPos == -1)
                    break;

                item.name = sByChannel.substring(0, iPos);
                sByChannel = sByChannel.substring(iPos + sSep.length());

                iPos = sByChannel.indexOf(sSep);
                if (iPos == -1)
                    break;

                item.address = sByChannel.substring(0, iPos);
                sByChannel = sByChannel.substring(iPos + sSep.length());

                iPos = sByChannel.indexOf(sSep);
                if (iPos == -1)
                    break;

                item.userName = sByChannel.substring(0, iPos);
                sByChannel = sByChannel.substring(iPos + sSep.length());

                iPos = sByChannel.indexOf(sSep);
                if (iPos == -1)
                    break;

                item.password = sByChannel.substring(0, iPos);
                sByChannel = sByChannel.substring(iPos + sSep.length());

                iPos = sByChannel.indexOf(sSep);
                if (iPos == -1)
                    break;

                item.channelNo = Integer.parseInt(sByChannel.substring(0, iPos));
                sByChannel = sByChannel.substring(iPos + sSep.length());

                iPos = sByChannel.indexOf(sSep);
                if (iPos == -1)
                    break;

                item.localAddress = sByChannel.substring(0, iPos);
                sByChannel = sByChannel.substring(iPos + sSep.length());

                iPos = sByChannel.indexOf(sSep);
                if (iPos == -1)
                    break;

                item.deviceType = Integer.parseInt(sByChannel.substring(0, iPos));
                sByChannel = sByChannel.substring(iPos + sSep.length());

                iPos = sByChannel.indexOf(sSep);
                if (iPos == -1)
                    break;

                item.deviceVersion = Integer.parseInt(sByChannel.substring(0, iPos));
                sByChannel = sByChannel.substring(iPos + sSep.length());

                iPos = sByChannel.indexOf(sSep);
                if (iPos == -1)
                    break;

                item.extraType = Integer.parseInt(sByChannel.substring(0, iPos));
                sByChannel = sByChannel.substring(iPos + sSep.length());

                iPos = sByChannel.indexOf(sSep);
                if (iPos == -1)
                    break;

                item.mac = sByChannel.substring(0, iPos);

                devices.add(item);
            }
            group.devices = devices;
            group.deviceCount = devices.size();
            favGroups.add(group);
        }

        return true;
    }


    /**
     * Makes favGroups hold exactly ten groups. Extra groups are removed from the end, and missing
     * ones are appended with the default name and key for their position while groupNames has one.
     * With 7 groups, three are added at positions 7, 8 and 9.
     */
    public void padFavGroups()
    {
        if (favGroups == null)
            return;
        if (favGroups.size() > 10)
        {
            int iTemp = favGroups.size() - 10;
            for (int i = 0; i < iTemp; i++)
                favGroups.remove(favGroups.size() - 1);
        }
        else if (favGroups.size() < 10)
        {
            int iTemp = 10 - favGroups.size();
            for (int i = 0; i < iTemp; i++)
            {
                DeviceGroup group = new DeviceGroup();
                if (favGroups.size() < AppConfig.groupNames.length)
                {
                    group.displayName = AppConfig.groupNames[favGroups.size()];

                    group.key = AppConfig.groupKeys[favGroups.size()];
                }
                favGroups.add(group);
            }
        }
    }


    /**
     * Reads the oldest group layout, where each device line carries name, address, user name and
     * password and then one flag per channel. Every flag equal to 1 becomes its own DeviceInfo
     * with channel number equal to its position plus one, so flags 0, 1, 1 add channels 2 and 3.
     * The visible field is read past but not stored.
     */
    void parseLegacyFavGroups(String text)
    {
        while (true)
        {
            DeviceGroup group = new DeviceGroup();
            int dwEnd = text.indexOf("@@@\r\n");
            if (dwEnd == -1)
                break;

            String sTemp = text.substring(0, dwEnd);
            text = text.substring(dwEnd+5);

            String sSep = "#@#";
            if (sTemp.indexOf("#@#") == -1)
                sSep = "@";

            int Next = sTemp.indexOf(sSep);
            if (Next == -1)
                break;


            group.key = (sTemp.substring(0, Next));
            group.displayName = group.key;

            if (group.displayName.length() > 24)
                group.key = group.displayName = group.displayName.substring(group.displayName.length() - 24, group.displayName.length());

            sTemp = sTemp.substring(Next + sSep.length());

            Next = sTemp.indexOf(sSep);
            if (Next == -1)
                break;

            sTemp = sTemp.substring(Next + sSep.length());

            ArrayList<GroupDeviceEntry> devices = new ArrayList<GroupDeviceEntry>();
            while (true)
            {
                dwEnd = sTemp.indexOf("\r\n");
                if (dwEnd == -1)
                    break;

                String sByChannel = sTemp.substring(0, dwEnd);
                sTemp = sTemp.substring(dwEnd + 2);

                int iPos = -1;
                GroupDeviceEntry item = new GroupDeviceEntry();

                iPos = sByChannel.indexOf(sSep);
                if (iPos == -1)
                    break;

                item.name = sByChannel.substring(0, iPos);
                sByChannel = sByChannel.substring(iPos + sSep.length());

                iPos = sByChannel.indexOf(sSep);
                if (iPos == -1)
                    break;

                item.address = sByChannel.substring(0, iPos);
                sByChannel = sByChannel.substring(iPos + sSep.length());

                iPos = sByChannel.indexOf(sSep);
                if (iPos == -1)
                    break;

                item.userName = sByChannel.substring(0, iPos);
                sByChannel = sByChannel.substring(iPos + sSep.length());

                iPos = sByChannel.indexOf(sSep);
                if (iPos == -1)
                    break;

                item.password = sByChannel.substring(0, iPos);
                sByChannel = sByChannel.substring(iPos + sSep.length());

                for (int i = 0; i < item.channelFlags.length; i++)
                {
                    // A flag that is not a number keeps its previous value, and a missing
                    // separator stops reading flags for that device.
                    iPos = sByChannel.indexOf(sSep);
                    if (iPos == -1)
                        break;

                    try
                    {
                        item.channelFlags[i] = Integer.parseInt(sByChannel.substring(0, iPos));
                    }
                    catch (NumberFormatException e)
                    {

                    }
                    sByChannel = sByChannel.substring(iPos + sSep.length());
                }
                devices.add(item);
            }

            for (int i = 0; i < devices.size(); i++)
            {
                GroupDeviceEntry item = devices.get(i);
                for (int j = 0; j < item.channelFlags.length; j++)
                {
                    if (item.channelFlags[j] == 1)
                    {
                        DeviceInfo device = new DeviceInfo();
                        device.name = item.name;
                        device.address = item.address;
                        device.userName = item.userName;
                        device.password = item.password;
                        device.channelNo = (j + 1);
                        device.localAddress = item.localAddress;
                        device.mac = item.mac;
                        group.devices.add(device);
                    }
                }
            }
            group.deviceCount = group.devices.size();


            favGroups.add(group);
        }
    }



    /**
     * Returns the text between the first start and the first end searched from start's own
     * position, or '' when either is missing. For 'a[b]c' with '[' and ']' the result is 'b'.
     */
    public  String substringBetween(String src, String start, String end)
    {
        int iPosStart = src.indexOf(start);
        if (iPosStart == -1)
            return "";
        int iPosEnd = src.indexOf(end, iPosStart);
        if (iPosEnd == -1)
            return "";

        return src.substring(iPosStart + start.length(), iPosEnd);
    }


    // The "ip:port" of a QR code without blanks, scheme and trailing '/'; "" when it has no host
    public String formatAddress(String address)
    {
        String result = address.trim();
        int iPos = result.indexOf("://");
        if (iPos != -1)
            result = result.substring(iPos + 3);
        while (result.endsWith("/"))
            result = result.substring(0, result.length() - 1);
        if (result.startsWith(":") || result.isEmpty())
            return "";
        return result;
    }


    // 移除版本号各段的前导0
    String stripLeadingZeros(String sVersion)
    {
        // Each dot-separated part loses its leading zeros, but an all-zero part keeps one zero, so
        // '01.002.00' becomes '1.2.0'. Parts are joined with dots and the result has no trailing
        // dot.
        String result = "";
        String[] sPart = sVersion.split("\\.");
        for (int i = 0; i < sPart.length; i++)
        {
            String sCurrentPart = sPart[i];
            // j only counts steps: each pass trims one character from the current part while it
            // starts with '0', and setting j to the length ends the loop.
            for (int j = 0; j < sCurrentPart.length(); j++)
            {
                if (sPart[i].startsWith("0"))
                    sPart[i] = sCurrentPart.substring(j, sCurrentPart.length());
                else
                    j = sCurrentPart.length();
            }

            if (i == sPart.length - 1)
            {
                result += sPart[i];
                break;
            }
            result += sPart[i] + ".";
        }
        return result;
    }
    
    

    /**
     * Writes the user settings as a properties file at getLocalConfigPath, booleans as '1' or '0';
     * loadLocalConfig reads these keys back. Returns false when the path cannot be prepared or the
     * file cannot be written.
     */
    public boolean saveLocalConfig()
    {
        Properties properties = new Properties();
        properties.put("ReservedSize", String.valueOf(AppConfig.reservedSize));
        properties.put("RecordRecycle", String.valueOf(AppConfig.recordRecycle ? 1 : 0));
        properties.put("AudioAlarm", String.valueOf(AppConfig.audioAlarm ? 1 : 0));
        properties.put("ShakeAlarm", String.valueOf(AppConfig.shakeAlarm ? 1 : 0));
        properties.put("ScreenShotNumber", String.valueOf(AppConfig.screenShotNumber));
        properties.put("SegmentationModeScreenShot", String.valueOf(AppConfig.segmentationShot ? 1 : 0));
        properties.put("AutomaticSynchronization", String.valueOf(AppConfig.autoSync ? 1 : 0));
        properties.put("OrientationValue",String.valueOf(AppConfig.orientation ? 1 : 0));
        properties.put("SynPlaybackValue", String.valueOf(AppConfig.synPlayback ? 1 : 0));
        properties.put("LaunchSetIndex", String.valueOf(AppConfig.launchSetIndex));
        properties.put("LaunchFavGroup", String.valueOf(AppConfig.launchFavGroup));
        properties.put("LaunchDevice",AppConfig.launchDevice);
        properties.put("GesturePsw", String.valueOf(AppConfig.gesturePsw ? 1 : 0));
        properties.put("SDNSAddress",PushMessageUtils.serverHost);
        properties.put("SDNSPort",String.valueOf(PushMessageUtils.serverPort));
        properties.put("PrePlaybackTime",String.valueOf(AppConfig.prePlaybackTime));
        properties.put("PushSound",AppConfig.pushSound);
        properties.put("OSD",String.valueOf(AppConfig.osd ? 1 : 0));
        properties.put("PtzDirection",String.valueOf(AppConfig.ptzDirection ? 1 : 0));
        properties.put("PtzGesture",String.valueOf(AppConfig.ptzGesture ? 1 : 0));
        properties.put("AutoConnect", String.valueOf(AppConfig.autoConnect ? 1 : 0));


        if (!AppConfig.ensureLocalPath("/LocalConfig.properties"))
            return false;

        String sFile = getLocalConfigPath();
        if (sFile == null)
            return false;

        try
        {
            OutputStream fos = new FileOutputStream(sFile);
            properties.store(fos, "");
            fos.close();
        }
        catch (FileNotFoundException e)
        {
            return false;
        }
        catch (IOException e)
        {
            return false;
        }

        return true;
    }
    
    
    
    /**
     * Copies each key found in the local properties into AppConfig or PushMessageUtils; absent
     * keys keep their current values. Values are parsed without a catch, so a value that is not a
     * number throws NumberFormatException to the caller. Returns false only when no properties
     * could be loaded.
     */
    public boolean loadLocalConfig()
    {
        Properties properties = loadLocalProperties();

        if (properties != null)
        {
            String value = (String)properties.get("ReservedSize");
            if (value != null)
            {
                AppConfig.reservedSize = Integer.valueOf(value);
                // Only 50, 100, 200, 500 and 1024 are kept; anything else, 300 for example, falls
                // back to 50.
                if(AppConfig.reservedSize != 50 && AppConfig.reservedSize != 100 && AppConfig.reservedSize !=200
                        && AppConfig.reservedSize !=500 && AppConfig.reservedSize !=1024 )
                {
                    AppConfig.reservedSize = 50;
                }

            }
            value = (String)properties.get("RecordRecycle");
            if (value != null)
                AppConfig.recordRecycle = (Integer.valueOf(value) == 1);
            value = (String)properties.get("AudioAlarm");
            if (value != null)
                AppConfig.audioAlarm = (Integer.valueOf(value) == 1);
            value = (String)properties.get("ShakeAlarm");
            if (value != null)
                AppConfig.shakeAlarm = (Integer.valueOf(value) == 1);

            value = (String)properties.get("ScreenShotNumber");
            if (value != null)
                AppConfig.screenShotNumber = Integer.valueOf(value);

            value = (String)properties.get("SegmentationModeScreenShot");
            if (value != null)
                AppConfig.segmentationShot = (Integer.valueOf(value) == 1);

            value = (String)properties.get("AutomaticSynchronization");
            if (value != null)
                AppConfig.autoSync = (Integer.valueOf(value) == 1);

            value = (String)properties.get("GesturePsw");
            if (value != null)
                AppConfig.gesturePsw = (Integer.valueOf(value) == 1);


            value = (String)properties.get("LaunchSetIndex");
            if (value != null)
                AppConfig.launchSetIndex = Integer.valueOf(value);

            value = (String)properties.get("LaunchFavGroup");
            if (value != null)
                AppConfig.launchFavGroup = Integer.valueOf(value);

            value = (String)properties.get("LaunchDevice");
            if(value != null)
            	AppConfig.launchDevice=value.trim();


            value = (String)properties.get("OrientationValue");
            if (value != null)
                AppConfig.orientation = (Integer.valueOf(value.toString().trim()) == 1);

            value = (String)properties.get("SynPlaybackValue");
            if (value != null)
                AppConfig.synPlayback = (Integer.valueOf(value.toString().trim()) == 1);

            value = (String)properties.get("SDNSAddress");
            if (value != null)
            	PushMessageUtils.serverHost = value;

            value = (String)properties.get("SDNSPort");
            if (value != null)
            	PushMessageUtils.serverPort = Integer.parseInt(value);
            
            value = (String)properties.get("OSD");
            if (value != null)
            	AppConfig.osd = (Integer.valueOf(value.trim()) == 1);
            
            value = (String)properties.get("PtzDirection");
            if (value != null)
            	AppConfig.ptzDirection = Integer.parseInt(value.trim()) == 1;
            
            value = (String)properties.get("PtzGesture");
            if (value != null)
            	AppConfig.ptzGesture = Integer.parseInt(value.trim()) == 1;
            
            value = (String)properties.get("PrePlaybackTime");
            if(value != null){
            	AppConfig.prePlaybackTime = Integer.parseInt(value.trim());
            	// A stored 5 is read as 10.
            	if(AppConfig.prePlaybackTime == 5)
            		AppConfig.prePlaybackTime = 10;
            }
            
            value = (String)properties.get("PushSound");
            if(value != null)
            	AppConfig.pushSound = value.trim();

            value = (String)properties.get("AutoConnect");
            if(value != null)
                AppConfig.autoConnect = Integer.parseInt(value.trim()) == 1;


            return true;
        }

        return false;
    }

    
    
    /**
     * True when the path exists or mkdir created it. mkdir makes only the last level, which is why
     * the path builders below create one level at a time; an existing plain file with that name
     * also passes.
     */
    boolean ensureDirectory(String sPath)
    {
        File config = new File(sPath);
        if (!config.exists())
        {
            if (!config.mkdir())
                return false;
        }
        return true;
    }

    
    /**
     * Path of LocalConfig.properties in AppConfig.configDir, or null when that folder cannot be
     * made.
     */
    public String getLocalConfigPath()
    {
        String sPath = AppConfig.configDir;
        if (!ensureDirectory(sPath))
            return null;

        sPath += "/LocalConfig.properties";
        return sPath;
    }

    
    /**
     * Folder eventSearch under configDir, with a trailing slash; null when it cannot be created.
     */
    public String getEventSearchPath()
    {
        String sPath = AppConfig.configDir;
        sPath += "/eventSearch/";
        if (!ensureDirectory(sPath))
            return null;

        return sPath;
    }



    /**
     * Second location for the settings: a file under two nested folders of storageDir, each
     * created in turn; null when any level fails.
     */
    public String getConfigurePath()
    {
        String sPath = AppConfig.storageDir;
        if (!ensureDirectory(sPath))
            return null;

        sPath += "/SuperCam";
        if (!ensureDirectory(sPath))
            return null;

        sPath += "/ConfigureFile";
        if (!ensureDirectory(sPath))
            return null;

        sPath += "/Local.properties";
        return sPath;
    }

    
    /**
     * Loads the configDir file when it exists, otherwise the file at getConfigurePath; null when
     * neither exists or loading fails.
     */
    public Properties loadLocalProperties()
    {
        String sFile = getLocalConfigPath();
        if (sFile == null)
            return null;
        
        File file = new File(sFile);
        if(file.exists() == false)
        {
        	sFile = getConfigurePath();
            if (sFile == null)
                return null;
            
            file = new File(sFile);
            if(file.exists() == false)
            	return null;
            
            try
            {
                Properties properties = new Properties();
                InputStream fin = new FileInputStream(sFile);
                properties.load(fin);
                fin.close();
                
                return properties;
            }
            catch (Exception ex)
            {
                return null;
            }
        }
        
        if (file.exists() == false)
            return null;
        
        try
        {
            Properties properties = new Properties();
            InputStream fin = new FileInputStream(sFile);
            properties.load(fin);
            fin.close();
            
            return properties;
        }
        catch (Exception ex)
        {
            return null;
        }
    }



    /**
     * Turns the codec integer into bytes with ByteConverter and reads them as text; returns 1 when
     * that text is 'H265' or 'HEVC', else 0. The byte order ByteConverter uses decides whether a
     * code matches, so a four-character code must be packed in that order.
     */
    public int isH265Codec(int iCodec)
    {
        ByteConverter bitConverter = new ByteConverter();
        byte[] btCodec = bitConverter.toBytes(iCodec);

        String sCodec = new String(btCodec);

        if(sCodec.equals("H265") || sCodec.equals("HEVC"))
            return 1;
        else
            return 0;
    }



    // 停止所有登录任务并重置全局状态
    public void resetAppState()
    {
        // Pending update work is cleared and tasks are stopped before the config reset, and the
        // exit call comes last, after the session has been cleared.
        UpdateChecker.getInstance().clearPending();

        refreshAllTasks();
        AppConfig.resetConfig();

        AppConfig.currentAddress = "";
        AppConfig.currentPort = 80;

        AppConfig.listMode = 1;
        AppConfig.appStarted = false;
        AppConfig.debugEnabled = false;

        AppConfig.netReady = false;
        AppConfig.playbackActive = false;
        AppConfig.splashShown = false;

        AppSessionManager.getInstance().clearSession();

        ExitAppliation ma=ExitAppliation.getInstance();
        ma.exit();
    }


    
    // ------------------------------
    // 根据sn码，获取序列号相同的设备项
    // ------------------------------
    public DeviceInfo findDeviceBySerial(String key,String value)
    {
        // Returns the first device whose serial, with hyphens removed, equals key and whose name
        // equals value exactly; serial 'AB-12-C' matches key 'AB12C'. A null list or argument
        // gives null.
        if(deviceList == null || key == null || value == null)
            return null;

        int iSize = deviceList.size();
        DeviceInfo itemOld = null;
        for (int i=0; i<iSize; ++ i)
        {
        	itemOld = (DeviceInfo)deviceList.get(i);
        	if(itemOld == null)
        		continue;

            if (itemOld.serialNumber.replaceAll("-","").equals(key) &&  itemOld.name.equals(value))
                return itemOld;
        }
        return null;
    }
    
    
    
    // ----------------------------------
    // QRCode Tools
    // ----------------------------------
    
	public Bitmap loadThumbnail(Context context, String sPathTemp, int newSize, int height, boolean zoomIn) 
	{
		// Returns a bitmap of newSize by height cut from the image file, or the playback_error
		// drawable for an empty path, a missing or unreadable file, or any exception. The bounds
		// pass reads only the size, so the sample size can be chosen before any pixels are
		// decoded.
		try 
		{
			Bitmap image=null;
			if (sPathTemp.equals(""))
			{
				return BitmapFactory.decodeResource(context.getResources(),
						R.drawable.playback_error);
			}
			File file = new File(sPathTemp);
			if(!file.exists())
			{
				return BitmapFactory.decodeResource(context.getResources(),
						R.drawable.playback_error);
			}
			
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;	
			BitmapFactory.decodeFile(sPathTemp, opts);
			opts.inJustDecodeBounds = false;
			
			int yDegree = opts.outHeight;
			int xDegree = opts.outWidth;
			
			if (xDegree==0||yDegree==0) 
			{
				return BitmapFactory.decodeResource(context.getResources(),
						R.drawable.playback_error);
			}
			
			// The smaller of the two integer ratios is used as the sample size, and it is never
			// allowed below 1.
			int i = newSize / xDegree;
			int j = height / yDegree;
			if (i < j) 
			{
				j = i;
			}
			if (j <= 0) 
			{
				j = 1;
			}
			
			opts.inSampleSize = j;
			image = BitmapFactory.decodeFile(sPathTemp, opts);
			
			// OPTIONS_RECYCLE_INPUT recycles the decoded image once the thumbnail has been cut, so
			// only the returned bitmap stays usable.
			Bitmap localBitmapTemp = ThumbnailUtils.extractThumbnail(image,
					newSize, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			
			// With zoomIn the result is returned even when null; otherwise a null result is
			// replaced by the error drawable.
			if (zoomIn)
			{
				return localBitmapTemp;
			}
			
			if(localBitmapTemp == null) 
			{
				return BitmapFactory.decodeResource(context.getResources(),
						R.drawable.playback_error);
			}
			
			return localBitmapTemp;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return BitmapFactory.decodeResource(context.getResources(),
				R.drawable.playback_error);
	}
	
    
	
	public Bitmap createQrCode(String sContent, int iWidth,int iHeight,boolean logoAvailable,Resources res) 
	{
		// Encodes the text as a QR code of the given size with error level H and UTF-8, paints set
		// modules black and the rest white, and when asked draws the logo in the centre. Returns
		// null for empty text or an encoding error.
		try 
		{
			if (sContent == null ||"".equals(sContent) || sContent.length() < 1)
				return null;
			
			QRCodeWriter writer = new QRCodeWriter();
			Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>(); 
		    // Level H keeps a code readable with about 30 percent of it covered, which leaves room
		    // for the centre logo.
		    hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		    hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		    
			BitMatrix matrix = writer.encode(sContent, BarcodeFormat.QR_CODE, iWidth, iHeight,hints);
			// Pixels are stored row by row, so pixel (x, y) sits at y * width + x.
			int[] rawData = new int[iWidth * iHeight];
			
			for (int y = 0; y < iHeight; y++) 
			{
				for (int x = 0; x < iWidth; x++) 
				{
					if (matrix.get(x, y))
					{
						rawData[y * iWidth + x] = 0xff000000;
					}
					else
					{
						rawData[y * iWidth + x] = 0xffffffff;
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(iWidth, iHeight,Bitmap.Config.ARGB_8888);
			
			bitmap.setPixels(rawData, 0, iWidth, 0, 0, iWidth, iHeight);
			if(logoAvailable==true && res != null)
			{
				//设置二维码中间的Logo图标
				int logoWidth=iWidth/5; // 二维码中间logo宽度
				// The logo takes a fifth of each side, about 4 percent of the area; a 500 by 500
				// code gets a 100 by 100 logo drawn at (200, 200).
				int logoHeight=iHeight/5; // 二维码中间logo高度
				
				Bitmap targetBitmap = BitmapFactory.decodeResource(res,R.drawable.tvtlogo);
							
				Matrix matrixLogo = new Matrix();
				matrixLogo.setScale((float)logoWidth/targetBitmap.getWidth(),(float)logoHeight/targetBitmap.getHeight()); 
				targetBitmap = Bitmap.createBitmap(targetBitmap,0,0,targetBitmap.getWidth(),targetBitmap.getHeight(),matrixLogo,true);
	      		
				int startx=iWidth/2-logoWidth/2;//开始坐标x
				int starty=iHeight/2-logoHeight/2;//开始坐标y
				
				Canvas canvasMiddleLogo = new Canvas(bitmap);
	  			canvasMiddleLogo.drawBitmap(targetBitmap,startx,starty,null);
	  			
	  			canvasMiddleLogo.save();   
	  			
	  			canvasMiddleLogo.restore();
			}
			return bitmap;

		} 
		catch (WriterException e) 
		{
			e.printStackTrace();
		}
		
		return null;
	}



	/**
	 * Computes the PNG path for the device's QR code under storageDir, appFolder and .QrcodeImage,
	 * creating each folder, and stores it in item.qrFilePath; no image is written here. Colons in
	 * the address become underscores, so 'host:9000' gives 'host_9000.png'. Returns false without
	 * a bitmap or when a folder cannot be made.
	 */
	public boolean prepareQrCodePath(DeviceInfo item) 
	{
		if (item == null || item.qrBitmap == null)
			return false;	
			
        String sFolder = AppConfig.storageDir;
        if (!ensureDirectory(sFolder))
            return false;

        sFolder += "/";
        sFolder += AppConfig.appFolder;
        if (!ensureDirectory(sFolder))
            return false;
        
        sFolder += "/";
        sFolder += ".QrcodeImage";
        if (!ensureDirectory(sFolder))
            return false;

        try 
        {
			sFolder += "/";
			sFolder += item.address.replace(":", "_");
			sFolder += ".png";
	        item.qrFilePath = sFolder;
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
        
		return true;
	}
	


	/**
	 * Saves the bitmap as download.png in the same QR folder, as PNG at quality 100, but only when
	 * no such file exists; an existing file is kept and true is returned. Write errors are printed
	 * and also return true.
	 */
	public boolean saveDownloadQrcode(Bitmap bitmap) 
	{
		if (bitmap == null)
			return false;
			
        String sFolder = AppConfig.storageDir;
        if (!ensureDirectory(sFolder))
            return false;

        sFolder += "/";
        sFolder += AppConfig.appFolder;
        if (!ensureDirectory(sFolder))
            return false;
        
        sFolder += "/";
        sFolder += ".QrcodeImage";
        if (!ensureDirectory(sFolder))
            return false;
        
        try                                                                                                
        {                                                                                                     
        	sFolder += "/";
        	sFolder += "download.png";
        	File file = new File(sFolder);  
        	if (file.exists())
        	{
				return true;
        	}
        	
            file.createNewFile();
            
            FileOutputStream fos = new FileOutputStream(file);    
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);                                              
            fos.flush();                                                                                      
            fos.close();                                                                                      
        }                                                                                                     
        catch (Exception e)                                                                                   
        {                                                                                                     
            e.printStackTrace();                                                                              
        }                                                                                                     
        
		return true;
	}
	
	
	
	
	/**
	 * Writes the bitmap as an uncompressed 24-bit BMP: the file header, the info header, then the
	 * pixel bytes from pixelsToBmpBytes. The whole pixel array, width times height ints, is read
	 * into memory first.
	 */
	public boolean saveBitmap(Bitmap bmp, String bitName) 
	{
		if (bmp == null || bitName.equals(""))
			return false;

		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int[] pix = new int[w * h];
		
		bmp.getPixels(pix, 0, w, 0, 0, w, h);
		byte[] rgbSequence = pixelsToBmpBytes(pix, w, h);
		
		FileOutputStream fos = null;
		try 
		{
			fos = new FileOutputStream(bitName);
			fos.write(bmpFileHeader(rgbSequence.length));
			fos.write(bmpInfoHeader(w, h));
			fos.write(rgbSequence);
			fos.flush();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			return true;
		}
		finally 
		{
			if (fos != null) {
				try 
				{
					fos.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return true;
	}


	
	
	//-------------------------------------------
	//一般的图像格式文件头：File Header & Bitmap Info
	//-------------------------------------------
	
	private byte[] bmpFileHeader(int rgbSize) 
	{
		// The 14-byte file header stores multi-byte fields with the least significant byte first:
		// 'BM', the size field, four reserved zero bytes and the pixel data offset. 54 is this
		// header plus the 40-byte info header, so pixels start right after both headers.
		byte[] head = new byte[14];
		byte[] fileType = { (byte) 'B', (byte) 'M' };
		
		int index = 0;
		for (byte b : fileType)
			head[index++] = b;
		
		// 大小字段，写入的是像素数据的字节数
		head[2] = (byte) (rgbSize >> 0);
		// Each shift moves the next byte down, so 0x012345 is stored as 45 23 01 00.
		head[3] = (byte) (rgbSize >> 8);
		head[4] = (byte) (rgbSize >> 16);
		head[5] = (byte) (rgbSize >> 24);
		
		// 四字节保留
		for (int i = 6; i <= 9; i++)
			head[i] = 0;
		
		// 偏移量： 54
		head[10] = (byte) (54 >> 0);
		head[11] = (byte) (54 >> 8);
		head[12] = (byte) (54 >> 16);
		head[13] = (byte) (54 >> 24);
		return head;
	}


	
	private byte[] bmpInfoHeader(int width, int height) 
	{
		// Fills the 40-byte info header in little-endian order: its own size, width, height, one
		// plane and 24 bits per pixel, then zeros, two fixed fields, and zeros to the end. A
		// positive height marks rows as stored bottom to top, which is the order pixelsToBmpBytes
		// writes them in.
		byte[] infos = new byte[40];
		
		int index = 0;
		infos[index++] = 40; // 信息头所需字节数量
		
		// 跳3个字节
		for (int i = index; i < 4; i++) 
		{
			// index starts at 1 here, so this fills bytes 1 to 3 and leaves index at 4 for the
			// width.
			infos[index++] = 0;
		}
		
		// 宽度Width
		infos[index++] = (byte) (width >> 0);
		infos[index++] = (byte) (width >> 8);
		infos[index++] = (byte) (width >> 16);
		infos[index++] = (byte) (width >> 24);
		
		// 高度Height
		infos[index++] = (byte) (height >> 0);
		infos[index++] = (byte) (height >> 8);
		infos[index++] = (byte) (height >> 16);
		infos[index++] = (byte) (height >> 24);
		
		// 图像的数量
		infos[index++] = 0x01;
		infos[index++] = 0;
		
		// 每像素占的位数即 R G B
		infos[index++] = 0x18;
		infos[index++] = 0;
		
		// 压缩信息
		for (int i = index; i < 24; i++) 
		{
			// Zeroes offsets 16 to 23, leaving index at 24 for the next field.
			infos[index++] = 0;
		}
		
		// 图像数据大小字段
		infos[index++] = (byte) (0x1e0 >> 0);
		infos[index++] = (byte) (0x1e0 >> 8);
		infos[index++] = (byte) (0x1e0 >> 16);
		infos[index++] = (byte) (0x1e0 >> 24);

		// 水平分辨率
		infos[index++] = 0x02;
		infos[index++] = 0x03;
		
		// 其余字节补0
		for (int i = index; i < 40; i++) 
		{
			infos[index++] = 0;
		}
		return infos;
	}



	/**
	 * Packs each ARGB pixel into three bytes, blue, green and red, dropping alpha, with rows taken
	 * from the last one up to the first.
	 */
	private byte[] pixelsToBmpBytes(int[] pix, int w, int h)
	{
		int virBitmapSize = pix.length;
		byte[] result = new byte[3 * w * h];
		
		// ARGB 数据从第一行开始存放，BMP 从最后一行开始存放，所以这里倒序读取各行
		int mIndex = 0;
		// j starts at the last pixel of the bottom row and steps back one row at a time; with
		// width 2 and height 2 the rows read are pixels 2 to 3, then 0 to 1.
		for (int j = virBitmapSize - 1; j >= 0; j -= w)
		{
			int displacement = j - w;
			for (int i = displacement + 1; i <= j; i++) 
			{
				// The low byte of 0xAARRGGBB is blue, so 0xFF102030 is written as 30 20 10.
				result[mIndex] = (byte) pix[i];
				result[mIndex + 1] = (byte) (pix[i] >> 8);
				result[mIndex + 2] = (byte) (pix[i] >> 16);
				mIndex += 3;
			}
		}

		return result;
	}
	

	
	public String addWatermark(Context context, String sSourcePath, boolean logoType) 
	{	
    	// Loads the image, makes a mutable copy, draws the logo on it when logoType is set, and
    	// saves the copy next to the source with '_watermark' or '_mark' before the extension.
    	// Returns the new path, or '' when the source is missing or saving fails.
    	if(new File(sSourcePath).exists())
    	{
    		System.currentTimeMillis();
			Bitmap srcBitmap = BitmapFactory.decodeFile(sSourcePath);
			
			Bitmap.Config config = srcBitmap.getConfig(); 
			// A bitmap without a known config is copied as RGB_565.
			if (config == null) { 
			     config = Bitmap.Config.RGB_565; 
			} 
			
			Bitmap dstBitmap = srcBitmap.copy(config, true);
			
			if(logoType)
			{
	    		Canvas canvas = new Canvas(dstBitmap);
	    		
	    		Bitmap sourceBit = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo1);
	    		
	    		// Sizes are scaled by the image width over the screen width for the current
	    		// orientation.
	    		int baseWidth = AppConfig.portraitWidth;
	    		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
					baseWidth = AppConfig.landscapeWidth;
	    		
				// For an image exactly baseWidth wide the logo is 392 by 36 pixels, 36.4 being
				// truncated to 36.
				Bitmap wartermarkBit = Bitmap.createScaledBitmap(sourceBit, dstBitmap.getWidth() * 392 / baseWidth, (int)(dstBitmap.getWidth() * 36.4 / baseWidth), true);
				
				// draw watermark near the top-right corner
				Paint mPaint = new Paint();
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setAlpha(0xCC);
				// At the base width the logo's left edge is 407 pixels from the right border and
				// its top 15 pixels down, so 15 pixels stay free on the right as on top; other
				// widths scale these numbers.
				canvas.drawBitmap(wartermarkBit, dstBitmap.getWidth() - dstBitmap.getWidth() * 407 / baseWidth, dstBitmap.getWidth() * 15 / baseWidth, mPaint);
				
				canvas.save();
				canvas.restore();
				
				sourceBit.recycle();
			}
			
			String savePicPath = null;
			// Extensions are tested in this order, and replace changes every occurrence in the
			// path. A path with none of the four gives a null target, which makes saveBitmapFile
			// fail and '' be returned.
			if(sSourcePath.contains(".bmp"))
			{
				savePicPath = sSourcePath.replace(".bmp", logoType ? "_watermark.png" : "_mark.png");
			}
			else if(sSourcePath.contains(".png")) 
			{
				savePicPath = sSourcePath.replace(".png", logoType ? "_watermark.png" : "_mark.png");
			}
			else if(sSourcePath.contains(".jpg"))
			{
				savePicPath = sSourcePath.replace(".jpg", logoType ? "_watermark.jpg" : "_mark.jpg");
			}
			else if(sSourcePath.contains(".jpeg"))
			{
				savePicPath = sSourcePath.replace(".jpeg", logoType ? "_watermark.jpeg" : "_mark.jpeg");
			}
			
	    	if(saveBitmapFile(dstBitmap, savePicPath))
	    		return savePicPath;    		
    	}
    	
    	return "";
	}
	

	
    /**
     * Creates the file when missing and writes the BMP data through saveBitmap. Returns false only
     * when creating the file throws, for example for a null path or a missing folder.
     */
    public boolean saveBitmapFile(Bitmap bitmap, String pathFile)
    {  
        try
        {  
            File file = new File(pathFile);  
            if(!file.exists())
            {  
                file.createNewFile();  
            }
            else
            {
            	LogFacade.info("图片已存在");
            }
            
            saveBitmap(bitmap, pathFile);
            
            return true;
        } 
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return false;
    }

	/**
	 * Deletes the QR image at the path prepareQrCodePath builds for this address; true only when a
	 * plain file was there.
	 */
	public boolean deleteQrCodeFile(DeviceInfo item) {
		if (item == null)
			return false;
		String sFolder = AppConfig.storageDir + "/" + AppConfig.appFolder + "/.QrcodeImage/"
						 + item.address.replace(":", "_")+".png";
	    File qrCodeFile = new File(sFolder);
	    if (qrCodeFile.exists() && qrCodeFile.isFile()) {
			qrCodeFile.delete();
			return true;
		}
	        return false;
	}

    /**
     * Removes the whole QR folder through AppConfig.deleteDirectory when it exists.
     */
    public void deleteQrCodeDir()
    {
        String sFolder = AppConfig.storageDir + "/" + AppConfig.appFolder + "/.QrcodeImage";
        File qrCodeFodler = new File(sFolder);
        if (qrCodeFodler.exists() && qrCodeFodler.isDirectory())
            AppConfig.deleteDirectory(sFolder);
    }

    /**
     * Creates the list when missing, so callers always get a count.
     */
    public int getDeviceCount()
    {
    	if (deviceList == null)
    		deviceList = new ArrayList<DeviceInfo>();
        return deviceList.size();
    }

    /**
     * Sets AppConfig.traversalAddress from the 'address' key of Traversal.properties when that
     * value is non-empty. A missing file changes nothing, and a missing key or a read error is
     * swallowed by the catch.
     */
    public void loadTraversalAddress()
    {
        String sFile = getTraversalPath();
        if (sFile == null)
            return;
        File file = new File(sFile);
        if (file.exists() == true)
        {
            try
            {
                Properties properties = new Properties();
                InputStream fin = new FileInputStream(sFile);
                properties.load(fin);
                fin.close();
                String address = properties.getProperty("address");
                if (!address.isEmpty())
                    AppConfig.traversalAddress = address;
            }
            catch (Exception ex)
            {
            }
        }
    }

    /**
     * Writes the given properties over Traversal.properties; false when the path cannot be made or
     * the file cannot be written.
     */
    public boolean saveTraversalProperties(Properties properties)
    {
        String sFile = getTraversalPath();
        if (sFile == null)
            return false;

        try
        {
            OutputStream fos = new FileOutputStream(sFile);
            properties.store(fos, "");
            fos.close();
        }
        catch (FileNotFoundException e)
        {
            return false;
        }
        catch (IOException e)
        {
            return false;
        }

        return true;
    }

    /**
     * Path of Traversal.properties in appFolder under dataDir, creating both folders; null when
     * either fails.
     */
    public String getTraversalPath()
    {
        String sPath = AppConfig.dataDir;

        if (!ensureDirectory(sPath))
            return null;

        sPath += "/" + AppConfig.appFolder;
        if (!ensureDirectory(sPath))
            return null;

        sPath += "/" + "Traversal.properties";

        return sPath;
    }
    
    
    
    // 返回未被占用的最小编号的默认设备名
    public String nextDeviceName()
    {
        // Tries 1 up to size plus 1: n devices can use at most n numbers, so one of these n + 1 is
        // free. A name counts as used when the text after its first 'DeviceName' parses to i, so
        // 'MyDeviceName2' blocks 2 while 'DeviceNameX' blocks nothing. With DeviceName1 and
        // DeviceName3 stored the result is DeviceName2.
        int iSize = deviceList.size();
        int freeIndex = 1;
        
        for (int i=1; i<=iSize+1; ++ i)
        {
            boolean isUsed = false;
            for (DeviceInfo item : deviceList)
            {
                if (item == null || item.name == null)
                    continue;
                int iPos = item.name.indexOf("DeviceName");
                if (iPos == -1)
                    continue;
                try
                {
                    if (Integer.parseInt(item.name.substring(iPos + 10)) == i)
                    {
                        isUsed = true;
                        break;
                    }
                }
                catch (Exception e)
                {
                }
            }
        	
        	if (!isUsed)
        	{
        		freeIndex = i;
        		break;
        	}
        }
        
        return "DeviceName" + freeIndex;
    }


    /**
     * Under the same monitor as handleSocketDisconnect, every device gets pendingState false and
     * online false, so a later socket drop does not reconnect it. Its task's timers are cancelled,
     * and a device that was online has its client told it is disconnected, with 3 passed as given.
     */
    public void stopAllDevices()
    {
        synchronized (this)
        {
            int iSize = deviceList.size();
            for (int i=0; i<iSize; ++ i)
            {
            	DeviceInfo item = (DeviceInfo)deviceList.get(i);
            	ServerConnector login = findLoginTask(item.address );
                item.pendingState = false;

                boolean preConnect = item.online;

                item.online = false;
                
                deviceList.set(i, item);
                if (login != null){
                    login.cancelTimers();
                }

                // Only devices that were online reach their client here, using the online value
                // saved before it was cleared.
                if(preConnect)
                    item.client.setConnectState(false, 3);
            }
        }
    }

    
    /**
     * Sets pendingState on every device under this object's monitor, which switches reconnects
     * after socket drops on or off for all of them.
     */
    public void setAllPendingState(boolean isPending)
    {
        synchronized (this)
        {
            int iSize = deviceList.size();
            for (int i=0; i<iSize; ++ i)
            {
            	DeviceInfo item = (DeviceInfo)deviceList.get(i);
                item.pendingState = isPending;
                deviceList.set(i, item);
            }
        }
    }

    /**
     * Appends one device per spare entry, indexed from 0 in list order, without clearing the
     * current list. Kind 2 entries hold plain credentials; any other kind is decrypted with
     * CryptoUtil and the fixed key string.
     */
    public void importSpareList(SpareListData data) {
        int order = 0;
        for (SpareListData.SpareItem item : data.items) {
            DeviceInfo device = new DeviceInfo();
            device.index = (order++);
            device.name = item.name;
            device.address = item.address;
            if(item.kind == 2)
            {   // 明文存储
                device.userName = item.userName;
                device.password = item.password;
            }
            else
            {   // 密文存储
                device.userName = CryptoUtil.decrypt("tvt", item.userName);
                device.password = CryptoUtil.decrypt("tvt", item.password);
            }
            deviceList.add(device);
        }
    }


    /**
     * Copies srcFile over desFile, creating the target first when missing. Returns 0 on success
     * and -1 when the source is absent or the copy fails; the target's folder must already exist,
     * since only the file is created.
     */
    public static int copyFileIfExists(String srcFile, String desFile)
    {
        File file = new File(srcFile);
        if (file.exists())
        {
            File toFileDir = new File(desFile);
            if (!toFileDir.exists())
            {
                try
                {
                    toFileDir.createNewFile();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            return copyStream(srcFile, desFile);
        }
        else
            return -1;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1 at the end of the file; any exception gives
     * -1.
     */
    private static int copyStream(String srcFile, String desFile)
    {
        try
        {
            InputStream fin = new FileInputStream(srcFile);
            OutputStream fos = new FileOutputStream(desFile);
            byte[] bytes = new byte[1024];
            int c;
            while ((c = fin.read(bytes)) > 0)
            {
                fos.write(bytes, 0, c);
            }
            fin.close();
            fos.close();
            return 0;
        }
        catch (Exception ex)
        {
            return -1;
        }
    }



    // 从应急列表读取缓存设备列表
    public SpareListData readSpareList()
    {
        // Under syncLock, reads SpareList.txt from appFolder in external storage and returns its
        // data, or null when the file is missing, empty or unreadable. The text is first Base64
        // decoded and parsed as SpareListData; when that gives null, the raw text is parsed as an
        // EncryptedProfile, decrypted through JNI and Base64 decoded before parsing again.
        synchronized (syncLock)
        {
            try
            {
                String sTarget = AppConfig.storageDir + File.separator + AppConfig.appFolder + File.separator + "SpareList.txt";
                if ("sdcard".equals("data"))
                {
                    String sLocal = AppConfig.dataDir + File.separator + "SpareList.txt";
                    if (!(new File(sLocal).exists()))
                    {
                        AppConfig.ensureLocalPath("SpareList.txt");
                        copyFileIfExists(sTarget, sLocal);
                    }
                    File file = new File(sTarget);
                    if (file.exists())
                        file.delete();
                    sTarget = sLocal;
                }
                if (!new File(sTarget).exists())
                    return null;

                String encData = AppConfig.readTextFile(sTarget);
                if (TextUtils.isEmpty(encData))
                    return null;
                // Flag 0 is Base64.DEFAULT; text that is not Base64 throws here and the outer
                // catch returns null.
                String encContent = new String(Base64.decode(encData, 0));
                SpareListData result = null;
                Gson gson = new Gson();
                try
                {
                    result = gson.fromJson(encContent, SpareListData.class);
                }
                catch (JsonSyntaxException ex)
                {
                    ex.printStackTrace();
                }

                if (result == null)
                {
                    EncryptedProfile deviceCache = gson.fromJson(encData, EncryptedProfile.class);
                    if (deviceCache != null)
                    {
                        byte[] deencData = interfaceJNI.getInstance().aes256_decrypt_string(deviceCache.version, deviceCache.value.getBytes());
                        encContent = new String(Base64.decode(deencData, 0));
                        result = gson.fromJson(encContent, SpareListData.class);
                    }
                }
                return result;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                return null;
            }
        }
    }



    // 将缓存设备列表加密写入应急列表
    private void writeSpareList(SpareListData data)
    {
        // Serializes the data with Gson, Base64 encodes it without line breaks, encrypts it
        // through JNI and writes the resulting EncryptedProfile JSON over SpareList.txt. It takes
        // no lock itself; every caller here holds syncLock. IO errors are only printed.
        String sTarget = AppConfig.storageDir + File.separator + AppConfig.appFolder + File.separator + "SpareList.txt";
        if ("sdcard".equals("data"))
        {
            sTarget = AppConfig.dataDir + File.separator + "SpareList.txt";
        }
        File file = new File(sTarget);
        FileWriter fw = null;
        try
        {
            // An existing file is reused; when it is missing and cannot be created, nothing is
            // written.
            if (!file.exists() && !file.createNewFile())
                return;

            Gson gson = new Gson();
            String content = gson.toJson(data);

            fw = new FileWriter(sTarget, false);


            byte[] b64Content = Base64.encode(content.getBytes(),Base64.NO_WRAP);
            interfaceJNI jni = interfaceJNI.getInstance();
            byte[] encData =jni.aes256_encrypt_string(b64Content);
            EncryptedProfile nodeValue = new EncryptedProfile();
            nodeValue.version = interfaceJNI.getInstance().get_encry_profile_version();
            nodeValue.value = new String(encData);
            fw.write(gson.toJson(nodeValue));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (fw != null)
            {
                try
                {
                    fw.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Replaces the spare list with the current devices, keeping only address, name and plain
     * credentials; each entry is marked kind 2 and given a new id from ChannelId.
     */
    public void saveSpareListFromDevices()
    {
        synchronized (syncLock)
        {
            SpareListData buffer = new SpareListData();
            buffer.version = AppConfig.versionName;
            buffer.guid = AppConfig.guid;
            buffer.items = new ArrayList<SpareListData.SpareItem>();
            for (DeviceInfo oldItem : deviceList)
            {
                SpareListData.SpareItem current = new SpareListData.SpareItem();
                current.id = ChannelId.getInstance().getId();
                current.address = oldItem.address;
                current.name = oldItem.name;
                current.userName = oldItem.userName;
                current.password = oldItem.password;
                current.kind = 2;
                buffer.items.add(current);
            }

            writeSpareList(buffer);
        }
    }



    /**
     * Reads, changes and rewrites the list in one syncLock block, so no other spare-list update
     * can run in between. Only the first entry with the address is removed, and a missing or
     * unreadable file leaves everything unchanged.
     */
    public void removeSpareItem(String address)
    {
        synchronized (syncLock)
        {
            SpareListData buffer = readSpareList();
            if (buffer == null)
                return;
            for (int i = 0; i < buffer.items.size(); ++i)
            {
                if (address.equals(buffer.items.get(i).address))
                {
                    buffer.items.remove(i);
                    break;
                }
            }
            writeSpareList(buffer);
        }
    }


    /**
     * Appends without checking for an entry with the same address, so calling it twice for one
     * device stores two entries. Nothing is written when no spare list can be read.
     */
    public void addSpareItem(String address, String name, String userName, String password)
    {
        synchronized (syncLock)
        {
            SpareListData buffer = readSpareList();
            if (buffer == null)
                return;
            SpareListData.SpareItem current = new SpareListData.SpareItem();

            current.id = ChannelId.getInstance().getId();
            current.address = address;
            current.name = name;
            current.userName = userName;
            current.password = password;
            current.kind = 2;
            buffer.items.add(current);

            writeSpareList(buffer);
        }
    }

    /**
     * Rewrites the first entry whose address equals the old one, address included, and marks it
     * kind 2 because the new credentials are plain; with no match the file is rewritten unchanged.
     */
    public void updateSpareItem(String address, String npAddress, String npName, String npUserName, String npPassword)
    {
        synchronized (syncLock)
        {
            SpareListData buffer = readSpareList();
            if (buffer == null)
                return;

            for (int i = 0; i < buffer.items.size(); ++i)
            {
                SpareListData.SpareItem current = buffer.items.get(i);
                if (current.address.equals(address))
                {
                    current.address = npAddress;
                    current.name = npName;
                    current.userName = npUserName;
                    current.password = npPassword;
                    current.kind = 2;
                    buffer.items.set(i, current);
                    break;
                }
            }

            writeSpareList(buffer);
        }
    }


    // The spare list's path when the device list is empty and the spare list holds devices, else "".
    // Without a spare list one is started from the device list; adds and edits are then kept in it.
    public String getRestoreData()
    {
        SpareListData buffer = readSpareList();
        if (buffer == null)
        {
            // A missing or unreadable spare list is started from the current devices, and '' is
            // returned this time.
            saveSpareListFromDevices();
            return "";
        }
        if (getDeviceCount() > 0 || buffer.items == null || buffer.items.isEmpty())
            return "";
        return AppConfig.storageDir + File.separator + AppConfig.appFolder + File.separator + "SpareList.txt";
    }


    // Refills the empty device list from the spare list and saves both device lists
    public void restoreData()
    {
        // importSpareList appends rather than replaces, so duplicates are avoided only when the
        // device list is empty, the case getRestoreData checks for. mergeAndSaveLists then merges
        // the emergency copy and saves both device files.
        SpareListData buffer = readSpareList();
        if (buffer == null || buffer.items == null)
            return;
        importSpareList(buffer);
        mergeAndSaveLists();
    }




    /**
     * Works like loadTraversalAddress, but reads Nat2Traversal.properties into
     * AppConfig.nat2Address.
     */
    public void loadNat2Traversal()
    {
        String sFile = getNat2TraversalPath();
        if (sFile == null)
            return;
        File file = new File(sFile);
        if (file.exists() == true)
        {
            try
            {
                Properties properties = new Properties();
                InputStream fin = new FileInputStream(sFile);
                properties.load(fin);
                fin.close();
                String address = properties.getProperty("address");
                if (!address.isEmpty())
                    AppConfig.nat2Address = address;
            }
            catch (Exception ex)
            {
            }
        }
    }

    /**
     * Writes the given properties over Nat2Traversal.properties; false when the path cannot be
     * made or the file cannot be written.
     */
    public boolean saveNat2Traversal(Properties properties)
    {
        String sFile = getNat2TraversalPath();
        if (sFile == null)
            return false;

        try
        {
            OutputStream fos = new FileOutputStream(sFile);
            properties.store(fos, "");
            fos.close();
        }
        catch (FileNotFoundException e)
        {
            return false;
        }
        catch (IOException e)
        {
            return false;
        }

        return true;
    }

    /**
     * Path of Nat2Traversal.properties in appFolder under dataDir, creating both folders; null
     * when either fails.
     */
    public String getNat2TraversalPath()
    {
        String sPath = AppConfig.dataDir;

        if (!ensureDirectory(sPath))
            return null;

        sPath += "/" + AppConfig.appFolder;
        if (!ensureDirectory(sPath))
            return null;

        sPath += "/" + "Nat2Traversal.properties";

        return sPath;
    }
}
