package com.FenriRia.GooglePlay.Utils;

/**
 * Thrown by IabHelper's blocking calls; carries the failed IabResult.
 */
public class IabException extends Exception
{
    private IabResult m_Result;

    public IabException(IabResult result)
    {
        // The exception's message is the result's message, with the response code appended.
        super(result.getMessage());
        m_Result = result;
    }

    public IabResult getResult()
    {
        return m_Result;
    }
}
