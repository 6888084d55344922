/*
 * Carries an unchangeable mark, Wi-Fi list and token, each possibly null.
 */
package cn.fenletro.hrbp.bean

import java.io.Serializable

class ScannerBean(val mark: String?, val wifi_list: List<WifiBean>?, val token: String?) : Serializable
