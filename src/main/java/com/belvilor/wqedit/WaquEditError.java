/*
 * Integer error codes for the editing library. SUCCESS is 0. Codes from 10001 to 10010 cover XML
 * file, document, serialization and missing-reference failures. Codes from 10100 to 10113 cover
 * reading and parsing errors for attributes, elements, text, CDATA, comments and declarations.
 * errorId carries one of these values.
 */
package com.belvilor.wqedit;

public class WaquEditError {
	public final static int SUCCESS = 0;
	
	/**
	 * File and document level group, numbered from 10001.
	 */
	public final static int E_XML_FAILED = 10001;
	public final static int E_XML_FILE_NOT_FAILED = 10002;
	public final static int E_XML_FILE_OPEN_FAILED = 10003;
	public final static int E_XML_FILE_READ_ERROR = 10004;
	public final static int E_XML_EMPTY_DOCUMENT = 10005;
	public final static int E_XML_ILLEGAL_DOCUMENT = 10006;
	public final static int E_XML_SERIALIZE_FAILED  = 10007;
	public final static int E_XML_REFER_CLIP_NOT_EXIST = 10008;
	public final static int E_XML_REFER_FILTER_NOT_EXIST = 10009;
	public final static int E_XML_REFER_TRANS_NOT_EXIST = 10010;
	
	/**
	 * Parsing level group, which starts a new block at 10100.
	 */
	public final static int E_XML_READ_FAILED = 10100;
	public final static int E_XML_NO_ATTRIBUTE = 10101;
	public final static int E_XML_ATTRIBUTE_TYPE = 10102;
	public final static int E_XML_PARSING_ELEMENT = 10103;
	public final static int E_XML_PARSING_ATTRIBUTE = 10104;
	public final static int E_XML_PARSING_TEXT = 10105;
	public final static int E_XML_PARSING_CDATA = 10106;
	public final static int E_XML_PARSING_COMMENT = 10107;
	public final static int E_XML_PARSING_DECLARATION = 10108;
	public final static int E_XML_PARSING_UNKNOWN = 10109;
	public final static int E_XML_MISMATCHED_ELEMENT = 10110;
	public final static int E_XML_PARSING = 10111;
	public final static int E_XML_CAN_NOT_CONVERT_TEXT = 10112;
	public final static int E_XML_NO_TEXT_NODE = 10113;
	
	public int errorId; //0:success, others：error id
}
