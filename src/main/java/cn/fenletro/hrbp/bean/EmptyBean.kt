/*
 * Serializable type with no fields, for payloads that carry no data.
 */
package cn.fenletro.hrbp.bean

import java.io.Serializable

class EmptyBean : Serializable
