/*
 * TransactionClient calls these: provisional for each 1xx, then at most one of success (2xx),
 * failure (300 up) or timeout.
 */
package lte.trunk.tapp.sip.sip.transaction;

import lte.trunk.tapp.sip.sip.message.Message;

/**
 * Receives the outcome of a client transaction.
 */
public interface TransactionClientListener
{
    void onTransProvisionalResponse(TransactionClient tc, Message resp);

    void onTransSuccessResponse(TransactionClient tc, Message resp);

    void onTransFailureResponse(TransactionClient tc, Message resp);

    void onTransTimeout(TransactionClient tc);
}
