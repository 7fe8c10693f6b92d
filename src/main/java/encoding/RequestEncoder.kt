/*
 * Wraps the EncoderConfig whose encoder maps drive JSON request encoding.
 */
package encoding

import jsonencoding.EncoderConfig

class RequestEncoder(@JvmField val config: EncoderConfig)
