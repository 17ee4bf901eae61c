package com.FenriRia.GooglePlay.Utils;

/**
 * Outcome of an in-app billing operation: the billing service's response code (0 is success) or
 * one of IabHelper's own negative codes, with a message.
 */
public class IabResult
{
    private int m_Response;
    private String m_Message;

    public IabResult(int response, String message)
    {
        m_Response = response;
        // new IabResult(3, "x") has the message "x (response: 3)".
        m_Message = message + " (response: " + response + ")";
    }

    public int getResponse()
    {
        return m_Response;
    }

    public String getMessage()
    {
        return m_Message;
    }

    public boolean isSuccess()
    {
        // Only 0 is success, so all of IabHelper's negative codes are failures.
        return m_Response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure()
    {
        return !isSuccess();
    }

    @Override
    public String toString()
    {
        return "IabResult: " + m_Message;
    }
}
