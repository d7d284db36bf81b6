/*
 * Reports a parse outcome: the parsed object, or an int failure code.
 */
package com.dalvedor.fspackage.network.utils;

public interface DataParserComplete {
	void parserCompleteSuccess(Object json);
	void parserCompleteFail(int code);
}
