/*
 * Exposes the device's configured Wi-Fi networks as dynamic nodes, each with a fixed set of leaf
 * keys, and translates IDEV get, add, replace and delete calls into WifiManager calls. Each entry
 * point first splits a relative URL of the form "/<node>/<key>" into the instance fields
 * dynamic_node_name and key, which the helpers then read instead of taking parameters. A static
 * vector maps node names to WifiManager network ids. It is filled lazily from the configured
 * networks on the first lookup and rebuilt on an empty-path get. getInstanceWithContext must
 * succeed with a non-null Context before any entry point runs, because it creates the vector and
 * the WifiManager. The entry points that touch this shared state are synchronized.
 */
package com.zenvolio.plugins;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.zenvolio.innodme.dev.InnoIdevHandler;
import com.zenvolio.innodme.dev.InnoOemInterface;
import com.zenvolio.innodme.util.Log;
import com.zenvolio.innodme.util.PseudoSingleton;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class WifiPlugin extends InnoIdevHandler implements PseudoSingleton {

	private static final String LOG_TAG = "WifiPlugin";

	/**
	 * Removes at most one quote from each end and returns null unchanged; for example "\"Home\""
	 * becomes Home, and a lone "\"" becomes an empty string, because the end check then sees
	 * nothing.
	 */
	static String stripLeadingAndTrailingQuotes(String str) {
		if (str != null) {
			if (str.startsWith("\"")) {
				str = str.substring(1, str.length());
			}
			if (str.endsWith("\"")) {
				str = str.substring(0, str.length() - 1);
			}
		}
		return str;
	}

	/**
	 * The singleton reference; only getInstanceWithContext sets it and only resetInstance clears
	 * it.
	 */
	private static WifiPlugin thisObj = null;;
	/**
	 * Both fields are set from the URL by parseRelUrl at the start of each entry point and read by
	 * addWifi, deleteWifi, getDBid and the log lines, so they only hold meaning within one
	 * synchronized call.
	 */
	private String dynamic_node_name = null;
	private String key = null;
	/**
	 * Name-to-network-id mapping shared by all calls; it stays null until getInstanceWithContext
	 * creates it.
	 */
	private static Vector<DynamicNodeDataBaseID> dn_name_db_id = null;
	/**
	 * Lets getDBid fill the mapping once on demand; it stays false if the configured-network list
	 * was null, so the next lookup retries.
	 */
	private static boolean has_populate_dynamic_nodes = false;

	private static final String WIFI_DYNAMIC_NODE_PREFIX = "WLAN-";
	private static final String WIFI_DESTID = "DestId";
	private static final String WIFI_STATUS = "Status";
	private static final String WIFI_SSID = "SSID";
	private static final String WIFI_SECURITY = "Security";
	private static final String WIFI_NETWORKKEY = "NetworkKey";
	private static final String WIFI_HIDDEN = "Hidden";
	private static final String WIFI_ENABLE = "Enable";
	private static final String WIFI_WEPKEYINDEX = "WepKeyIndex";
	private static final String WIFI_WEPKEYS = "WepKeys";
	/**
	 * Value that addNetwork and updateNetwork return when they fail.
	 */
	private static final int WIFI_OPERATION_FAILURE_CODE = -1;
	/**
	 * Slash-separated child list that ipthGet returns when the URL names a node but no key.
	 */
	private static final String CONCATENATE_CHILDREN_NAMES = WIFI_SECURITY + "/" + WIFI_SSID + "/" + WIFI_NETWORKKEY
			+ "/" + WIFI_DESTID + "/" + WIFI_STATUS + "/" + WIFI_ENABLE + "/" + WIFI_HIDDEN + "/" + WIFI_WEPKEYS + "/"
			+ WIFI_WEPKEYINDEX;
	private WifiManager wMgr;

	/**
	 * On success the new id is recorded under the caller's node name, so the next getDBid for that
	 * name finds it. A later populateDynamicNodes call discards this entry and renames every
	 * network by its list position.
	 */
	private int addWifi(WifiConfiguration wifi) {
		final int nwid = wMgr.addNetwork(wifi);
		if (WIFI_OPERATION_FAILURE_CODE == nwid) {
			// if failed, return -1 and thn dabase id for this dynamic_node_name
			// will not be updated
			Log.i(LOG_TAG, "addWifi(): failed, return -1 for dynamic node " + dynamic_node_name);
		} else {
			// if success, set network id and thus dabase id for this
			// dynamic_node_name will be updated as well
			Log.i(LOG_TAG, "addWifi(): success, return network id " + nwid + " for dynamic node " + dynamic_node_name);
			DynamicNodeDataBaseID dnodeid = new DynamicNodeDataBaseID();
			dnodeid.dn_name = dynamic_node_name;
			dnodeid.dbase_id = nwid;
			dn_name_db_id.add(dnodeid);
		}
		return nwid;
	}

	/**
	 * Placeholder used when a node is added for the first time: an open, disabled network whose
	 * SSID is given in the quoted form WifiConfiguration uses for text names.
	 */
	private void buildValues(WifiConfiguration wfc) {
		// set SSID_OPEN as default SSID for open wifi only when no
		// value given

		wfc.SSID = "\"" + "SSID_OPEN" + "\"";
		wfc.status = WifiConfiguration.Status.DISABLED;
		wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
	}

	/**
	 * Applies one key/value pair to a fresh configuration and sets networkId so that updateNetwork
	 * targets the existing network. A null value leaves wfc untouched. Keys not handled here, such
	 * as Status, DestId and Enable, only set networkId.
	 */
	private void buildValues(WifiConfiguration wfc, int nwid, String key, String val) {
		if (null != val) {
			wfc.networkId = nwid;
			if (WIFI_SSID.equals(key)) {
				wfc.SSID = new StringBuilder(64).append("\"").append(val).append("\"").toString();
			} else if (WIFI_SECURITY.equals(key)) {
				// Security values are matched case-sensitively; "8021x" and any unknown value
				// leave the key-management bits unset.
				if (val.equals("open")) {
					wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				} else if (val.equals("wpa")) {
					wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
					wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
					wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
					wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
					wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
					wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
					wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
				} else if (val.equals("wep")) {
					wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
					wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
					wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
					wfc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
					wfc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
					wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
					wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
					wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
					wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
					wfc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
					wfc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
				} else if (val.equals("8021x")) {
					// now not specified
				}
			} else if (WIFI_NETWORKKEY.equals(key)) {
				wfc.preSharedKey = new StringBuilder(64).append("\"").append(val).append("\"").toString();
			} else if (WIFI_WEPKEYINDEX.equals(key)) {
				// A non-numeric value makes parseInt throw NumberFormatException, which propagates
				// out of the entry point.
				wfc.wepTxKeyIndex = Integer.parseInt(val.trim());
			} else if (WIFI_WEPKEYS.equals(key)) {
				// Takes a comma-separated list and quotes each key into the slot with the same
				// index. For example, "a,b" sets slot 0 to "\"a\"" and slot 1 to "\"b\"" and
				// leaves the other slots as they were. The list must not have more entries than
				// wepKeys has slots.
				String[] arr = val.split(",");
				StringBuilder sb = new StringBuilder(64);
				for (int i = 0; i < arr.length; i++) {
					sb.setLength(0);
					sb.append("\"");
					sb.append(arr[i]);
					sb.append("\"");
					wfc.wepKeys[i] = sb.toString();
				}
			} else if (WIFI_HIDDEN.equals(key)) {
				// Any value other than "true", in any letter case, clears the hidden flag.
				if (val.equalsIgnoreCase("true")) {
					wfc.hiddenSSID = true;
				} else {
					wfc.hiddenSSID = false;
				}
			}
		}
	}

	/**
	 * Joins the mapped node names with "/" in vector order, for example WLAN-1/WLAN-2. An empty
	 * mapping gives an empty string.
	 */
	private String concatenateDynamicNodes() {
		StringBuilder dynamic_node_list = new StringBuilder(128);
		String ret_value = null;
		Iterator<DynamicNodeDataBaseID> dn_name_db_id_itr = dn_name_db_id.iterator();
		DynamicNodeDataBaseID dnodeid = null;
		dynamic_node_list.setLength(0);
		while (dn_name_db_id_itr.hasNext()) {
			dnodeid = dn_name_db_id_itr.next();
			if (dynamic_node_list.length() != 0) {
				dynamic_node_list.append("/");
			}
			dynamic_node_list.append(dnodeid.dn_name);
		}
		ret_value = dynamic_node_list.toString();
		// reuse stringbuilder for the log line
		dynamic_node_list.setLength(0);
		Log.d(LOG_TAG, dynamic_node_list.append("WLAN dynamic node list: ").append(ret_value).append("\n\n").toString());
		return ret_value;
	}

	/**
	 * After a successful removal, the first mapping entry with this id is dropped. The loop breaks
	 * right after Vector.remove because continuing its fail-fast iterator would throw
	 * ConcurrentModificationException.
	 */
	private boolean deleteWifi(int nwid) {
		final boolean suc = wMgr.removeNetwork(nwid);
		if (true == suc) {
			// on success, the mapping for this network id is removed
			Log.i(LOG_TAG, "deleteWifi(): success, for dynamic node " + dynamic_node_name);
			Iterator<DynamicNodeDataBaseID> dn_name_db_id_itr = dn_name_db_id.iterator();
			while (dn_name_db_id_itr.hasNext()) {
				DynamicNodeDataBaseID dnodeid = dn_name_db_id_itr.next();
				if (nwid == dnodeid.dbase_id) {
					if (true == dn_name_db_id.remove(dnodeid)) {
						Log.d(LOG_TAG,
								"delete mapping in RAM: " + dnodeid.dbase_id + " for dynamic node " + dynamic_node_name);
						break;
					}// else impossible
				}
			}
		} else {
			Log.i(LOG_TAG, "deleteWifi(): failed, for dynamic node " + dynamic_node_name);
		}
		return suc;
	}

	/**
	 * Linear search by network id; returns null when the list is null or no entry matches.
	 */
	private WifiConfiguration findWifi(int nwid) {
		final List<WifiConfiguration> available = wMgr.getConfiguredNetworks();
		if (available == null) {
			return null;
		}
		final Iterator<WifiConfiguration> found = available.iterator();
		while (found.hasNext()) {
			WifiConfiguration wifi = found.next();
			if (nwid == wifi.networkId) {
				return wifi;
			}
		}
		return null;
	}

	/**
	 * get dbase_id for a dynamic node
	 */
	private int getDBid() {
		// Returns the id mapped to the current dynamic_node_name, or -1 when the name is unknown.
		// The first matching entry wins if a name appears twice. The mapping is filled first if it
		// has never been filled.
		StringBuilder sb = new StringBuilder(128);
		int ret_id = -1;
		if (false == has_populate_dynamic_nodes) {
			populateDynamicNodes();
		}
		Iterator<DynamicNodeDataBaseID> dn_name_db_id_itr = dn_name_db_id.iterator();
		while (dn_name_db_id_itr.hasNext()) {
			DynamicNodeDataBaseID dnodeid = dn_name_db_id_itr.next();
			if (dnodeid.dn_name.equals(dynamic_node_name)) {
				ret_id = dnodeid.dbase_id;
				sb.setLength(0);
				Log.d(LOG_TAG, sb.append("getDBid ").append(ret_id).append(" for dynamic node ")
						.append(dynamic_node_name).toString());
				break;
			}
		}
		return ret_id;
	}

	/**
	 * Get the value of the leaf referred to by the passed in primary key, which
	 * is the WIfi configuration ID (i.e. network id).
	 * 
	 * @param key
	 * @param nwid
	 * @return value or null if the network with passed in network id doesn't
	 *         exist any more or failure.
	 */
	private String getValue(String key, int nwid) {
		// Reads a fresh configuration on every call, so values reflect the system's current state
		// rather than the mapping.
		String val = null;

		WifiConfiguration wfc = findWifi(nwid);
		if (wfc == null) {
			// found no wifi configured, this is an exception
			Log.i(LOG_TAG, String.format("getValue() return null for WifiConfiguration on DB id %d", nwid));
		} else {
			if (WIFI_SSID.equals(key)) {
				val = stripLeadingAndTrailingQuotes(wfc.SSID);
			} else if (WIFI_SECURITY.equals(key)) {
				// Checks run in this order: WPA_PSK wins; "wep" needs an open or shared auth
				// algorithm together with KeyMgmt.NONE. A network built with the "open" value sets
				// only KeyMgmt.NONE and no auth algorithm, so it reads back as "open".
				if (wfc.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
					val = "wpa";
				} else if ((wfc.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.OPEN)
						|| wfc.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.SHARED))
						&& wfc.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)) {
					val = "wep";
				} else if (wfc.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
					val = "8021x";
				} else {
					val = "open";
				}
			} else if (WIFI_STATUS.equals(key)) {
				// Any other status value leaves val null, which ipthGet reports as
				// IPTH_HAL_NOT_EXIST.
				if (wfc.status == WifiConfiguration.Status.CURRENT) {
					val = "current";
				} else if (wfc.status == WifiConfiguration.Status.DISABLED) {
					val = "disabled";
				} else if (wfc.status == WifiConfiguration.Status.ENABLED) {
					val = "enabled";
				}
			} else if (WIFI_ENABLE.equals(key)) {
				// the enable state is not read back; always reported as an error
				val = "IPTH_HAL_ERR";
			} else if (WIFI_HIDDEN.equals(key)) {
				val = wfc.hiddenSSID ? InnoOemInterface.TRUE_STR : InnoOemInterface.FALSE_STR;
			} else if (WIFI_DESTID.equals(key)) {
				val = Integer.toString(wfc.networkId);
			} else if (WIFI_WEPKEYINDEX.equals(key)) {
				val = Integer.toString(wfc.wepTxKeyIndex);
			} else if (WIFI_WEPKEYS.equals(key)) {
				val = "";
				String[] arr = wfc.wepKeys;
				if (arr != null) {
					// Joins the four slots with commas; a slot holding null appears as the text
					// "null".
					val = arr[0] + "," + arr[1] + "," + arr[2] + "," + arr[3];
				}
			} else if (WIFI_NETWORKKEY.equals(key)) {
				// Returned as stored, with its surrounding quotes kept. An unrecognised key leaves
				// val null.
				val = wfc.preSharedKey;
			}
		}

		return val;
	}

	/**
	 * parse input string and set the instance fields dynamic_node_name and
	 * key
	 */
	private void parseRelUrl(String relurl) {
		// reset for every input
		dynamic_node_name = null;
		key = null;
		// Drops the first character, taken to be "/". For example, "/WLAN-2/SSID" gives node
		// WLAN-2 and key SSID, and "/WLAN-2" leaves key null. Input shorter than two characters
		// leaves both fields null.
		if (relurl != null && (relurl.length() >= 2)) {
			String arr[] = relurl.substring(1).split("/");
			if ((arr.length > 0) && (arr[0] != null)) {
				dynamic_node_name = arr[0];
			}
			if ((arr.length > 1) && (arr[1] != null)) {
				key = arr[1];
			}
		}
	}

	/**
	 * update DynamicNode name, i.e. WLAN-[1-N]
	 */
	private void populateDynamicNodes() {
		StringBuilder sb = new StringBuilder(128);
		// Clears and rebuilds the mapping, naming networks WLAN-1, WLAN-2 and so on by their
		// position in the configured list. Names can therefore shift after a network is added or
		// deleted elsewhere. A null list returns before the flag is set, leaving the mapping
		// empty.
		dn_name_db_id.clear();
		final List<WifiConfiguration> available = wMgr.getConfiguredNetworks();
		if (available == null) {
			return;
		}
		final Iterator<WifiConfiguration> found = available.iterator();
		int i = 0;
		while (found.hasNext()) {
			WifiConfiguration wfc = found.next();
			DynamicNodeDataBaseID dnodeid = new DynamicNodeDataBaseID();

			sb.setLength(0);
			sb.append(WIFI_DYNAMIC_NODE_PREFIX).append(i + 1);
			dnodeid.dn_name = sb.toString();
			dnodeid.dbase_id = wfc.networkId;

			dn_name_db_id.add(dnodeid);

			sb.setLength(0);
			Log.d(LOG_TAG, sb.append("populateDynamicNodes: WLAN name: ").append(dnodeid.dn_name).append("; DB id: ")
					.append(dnodeid.dbase_id).toString());

			sb.setLength(0);
			Log.d(LOG_TAG, sb.append(i).append("th Wifi content: ").append(wfc.toString()).toString());
			i++;
		}

		// set has get dynamic nodes list to true
		has_populate_dynamic_nodes = true;
	}

	/**
	 * Leaves the mapping unchanged, since the id of the updated network is already mapped.
	 */
	private int replaceWifi(WifiConfiguration wifi) {
		final int nwid = wMgr.updateNetwork(wifi);
		if (WIFI_OPERATION_FAILURE_CODE == nwid) {
			Log.i(LOG_TAG, "replaceWifi(): failed, return -1 for dynamic node " + dynamic_node_name);
		} else {
			Log.i(LOG_TAG, "replaceWifi(): success, return network id " + nwid + " for dynamic node "
					+ dynamic_node_name);
		}
		return nwid;
	}

	@Override
	public PseudoSingleton getInstance() {

		// Returns no instance; state is only created through getInstanceWithContext.
		return null;
	}

	@Override
	public PseudoSingleton getInstanceWithContext(Context con) {
		// The first call with a non-null context makes this object the singleton and creates the
		// shared state. Later calls return that object whatever context they pass, and a null
		// context with no instance yet returns null.
		if (thisObj == null) {
			if (con != null) {
				this.envCtx = con;
				// create an instance for an instanceTable
				thisObj = this;
				dn_name_db_id = new Vector<DynamicNodeDataBaseID>();
				has_populate_dynamic_nodes = false;
				wMgr = (WifiManager) envCtx.getSystemService(Context.WIFI_SERVICE);
			}
		}

		return thisObj;

	}

	/**
	 * IDEV API ipthAdd, return IPTH_HAL_OK, IPTH_HAL_ERR,
	 * IPTH_HAL_INVALID_PARAMETER
	 */
	@Override
	synchronized public String ipthAdd(String relurl, String value) {
		// An unknown node name creates the placeholder network and maps it to that name; value is
		// ignored in that case. For a known node, a key makes the call behave like a one-key
		// replace, and no key is an error.
		String ret_value = "IPTH_HAL_INVALID_PARAMETER";
		parseRelUrl(relurl);
		if (dynamic_node_name == null) {
			Log.i(LOG_TAG, String.format("ipthAdd on %s: parse input error", relurl));
		} else {
			WifiConfiguration wfc = new WifiConfiguration();

			int nwid = getDBid();
			if (nwid < 0) {
				buildValues(wfc);
				nwid = addWifi(wfc);
				if (-1 == nwid) {
					ret_value = "IPTH_HAL_ERR";
				} else {
					ret_value = "IPTH_HAL_OK";
				}
			} else {
				if (key == null) {
					Log.i(LOG_TAG, String.format("ipthAdd on %s: Error, add again", relurl));
					// Returns early, so the final result log is skipped for this case.
					return "IPTH_HAL_ERR";
				} else {
					// do it as replace
					buildValues(wfc, nwid, key, value);
					nwid = replaceWifi(wfc);
					if (nwid == -1) {
						ret_value = "IPTH_HAL_ERR";
					} else {
						ret_value = "IPTH_HAL_OK";
					}
				}
			}
			// keys are not written to the log
			String logged_value = (WIFI_NETWORKKEY.equals(key) || WIFI_WEPKEYS.equals(key)) ? "***" : value;
			Log.i(LOG_TAG, String.format("ipthAdd with %s returns '%s'", logged_value, ret_value));
		}
		return ret_value;
	}

	/**
	 * IDEV API ipthDelete, return IPTH_HAL_OK, IPTH_HAL_ERR,
	 * IPTH_HAL_INVALID_PARAMETER, IPTH_HAL_NOT_EXIST
	 */
	@Override
	synchronized public String ipthDelete(String relurl) {
		String ret_value = "IPTH_HAL_INVALID_PARAMETER";
		parseRelUrl(relurl);
		if (dynamic_node_name == null) {
			Log.i(LOG_TAG, String.format("ipthDelete on %s: parse input error", relurl));
		} else {
			// A name absent from the mapping yields IPTH_HAL_NOT_EXIST without calling
			// WifiManager.
			int nwid = getDBid();
			if (nwid < 0) {
				Log.i(LOG_TAG, String.format("ipthDelete on %s: no entry in DB: _id=%d", relurl, nwid));
				ret_value = "IPTH_HAL_NOT_EXIST";
			} else {
				boolean flag = deleteWifi(nwid);
				Log.i(LOG_TAG, String.format("ipthDelete with %s", relurl));
				if (true == flag) {
					ret_value = "IPTH_HAL_OK";
				} else {
					ret_value = "IPTH_HAL_ERR";
				}
			}
		}
		return ret_value;
	}

	/**
	 * IDEV API ipthExec, not supported
	 */
	@Override
	public String ipthExec(String relurl, String command) {
		return "IPTH_HAL_NOT_SUPPORTED";

	}

	/**
	 * IDEV API ipthGet, return IPTH_HAL_NOT_EXIST, key
	 */
	@Override
	synchronized public String ipthGet(String relurl) {
		Log.i(LOG_TAG, String.format("ipthGet on %s", relurl));
		String ret_value = null;
		// relurl must not be null here, unlike the other entry points. An empty path always
		// rebuilds the mapping before listing, so names follow the current configured list.
		if (relurl.length() == 0) {
			// return all dynamic nodes
			populateDynamicNodes();
			ret_value = concatenateDynamicNodes();
		} else {
			// rule out the first char /
			parseRelUrl(relurl);
			int nwid = getDBid();
			if (nwid < 0) {
				Log.i(LOG_TAG, String.format("ipthGet on %s: no entry in DB: _id=%d", relurl, nwid));
				ret_value = "IPTH_HAL_NOT_EXIST";
			} else if (key == null) {
				// concatenate all keys
				Log.i(LOG_TAG,
						String.format("ipthGet on %s: return concatenated child names: %s", relurl,
								CONCATENATE_CHILDREN_NAMES));
				ret_value = CONCATENATE_CHILDREN_NAMES;
			} else {
				ret_value = getValue(key, nwid);
				// keys are not written to the log
				String logged_value = (WIFI_NETWORKKEY.equals(key) || WIFI_WEPKEYS.equals(key)) ? "***" : ret_value;
				Log.i(LOG_TAG, String.format("ipthGet on %s returns %s", relurl, logged_value));
				// A null from getValue covers a missing network, an unmapped status and an unknown
				// key alike.
				if (ret_value == null) {
					ret_value = "IPTH_HAL_NOT_EXIST";
				}
			}
		}
		return ret_value;
	}

	/**
	 * IDEV API ipthReplace, return IPTH_HAL_OK, IPTH_HAL_ERR,
	 * IPTH_HAL_INVALID_PARAMETER, IPTH_HAL_NOT_EXIST
	 */

	@Override
	synchronized public String ipthReplace(String relurl, String value) {
		String ret_value = "IPTH_HAL_INVALID_PARAMETER";
		parseRelUrl(relurl);
		// Both a node and a key are required; a bare node or an empty URL yields
		// IPTH_HAL_INVALID_PARAMETER.
		if ((dynamic_node_name == null) || (key == null)) {
			Log.i(LOG_TAG, String.format(" on %s: parse input error", relurl));
		} else {
			// DestId and Status are read-only, so a write reports success without changing
			// anything.
			if (WIFI_DESTID.equals(key)) {
				Log.i(LOG_TAG, String.format("ipthReplace on %s: impossible, ", relurl));
				ret_value = "IPTH_HAL_OK";
			} else if (WIFI_STATUS.equals(key)) {
				Log.i(LOG_TAG, String.format("ipthReplace on %s: impossible, ", relurl));
				ret_value = "IPTH_HAL_OK";
			} else {
				int nwid = getDBid();
				if (nwid < 0) {
					Log.i(LOG_TAG, String.format("ipthReplace on %s: Error, not exists", relurl));
					ret_value = "IPTH_HAL_NOT_EXIST";
				}

				else {

					Log.i(LOG_TAG, String.format("ipthReplace on key :%s", key));
					// Only an Enable value of "true" calls enableNetwork, whose second argument
					// asks to disable all other networks. Any other Enable value falls through to
					// buildValues, which ignores that key, so only networkId is sent to
					// updateNetwork.
					if (WIFI_ENABLE.equals(key) && value != null && value.equalsIgnoreCase("true")) {
						Log.i(LOG_TAG, "ipthReplace EnableNetwork");
						boolean ret = wMgr.enableNetwork(nwid, true);
						Log.i(LOG_TAG, "ipthReplace:Enable returned:" + ret);
						if (ret) {
							ret_value = "IPTH_HAL_OK";
						} else {
							ret_value = "IPTH_HAL_ERR";
						}
					} else {
						WifiConfiguration wfc = new WifiConfiguration();
						buildValues(wfc, nwid, key, value);

						nwid = replaceWifi(wfc);
						if (nwid == -1) {
							ret_value = "IPTH_HAL_ERR";
						} else {
							ret_value = "IPTH_HAL_OK";
						}
						Log.i(LOG_TAG, String.format("ipthReplace on %s returns %s", relurl, ret_value));
					}
				}
			}
		}
		return ret_value;
	}

	/**
	 * clears the singleton instance
	 */
	@Override
	public void resetInstance() {
		// Clears only the reference; the next successful getInstanceWithContext recreates the
		// mapping and resets the flag.
		thisObj = null;
	}

	/**
	 * One mapping entry pairing a dynamic node name with the WifiManager network id it stands for.
	 */
	class DynamicNodeDataBaseID {
		String dn_name;
		int dbase_id;

		;
	}
};
