/*
 * Minimal result contract: a success flag, a typed body and a failure exception.
 */
package com.drateno.network.call;

public interface Response<T> {

    boolean isSuccess();

    T getBody();

    Exception getException();
}
