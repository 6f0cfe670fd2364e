package hf.lib.http.bean;

import hf.lib.http.ifs.IReqAsync;

/**
 * Pairs a request callback with a tag object chosen by the caller.
 */
public class URLObserver {
    public IReqAsync.IReqBase iReq;
    public Object tag;
}
