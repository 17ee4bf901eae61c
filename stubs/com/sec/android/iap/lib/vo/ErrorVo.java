package com.sec.android.iap.lib.vo;

/**
 * Stand-in for Samsung's IAP library (a billing service that no registry serves): the outcome of
 * a call, 0 when it succeeded.
 */
public class ErrorVo
{
    private final int m_ErrorCode;
    private final String m_ErrorString;

    public ErrorVo(int errorCode, String errorString)
    {
        m_ErrorCode = errorCode;
        m_ErrorString = errorString;
    }

    public int getErrorCode()
    {
        return m_ErrorCode;
    }

    public String dump()
    {
        return "ErrorCode: " + m_ErrorCode + ", ErrorString: " + m_ErrorString;
    }
}
