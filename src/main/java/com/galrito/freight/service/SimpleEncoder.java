/*
 * Encodes each outgoing String as UTF-8 bytes in an IoBuffer for MINA to send; any other object
 * produces no output.
 */
package com.galrito.freight.service;

import com.norviria.wlyxh100.util.LogUtil;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class SimpleEncoder implements ProtocolEncoder{

    private static final String TAG = "SimpleEncoder";
    /**
     * No per-session state exists, so there is nothing to release.
     */
    @Override
    public void dispose(IoSession session) throws Exception {

    }
    @Override
    public void encode(IoSession session, Object obj, ProtocolEncoderOutput out)
            throws Exception {
        if (obj instanceof String) {
            String str = (String) obj;
            lg("[App服务端-下行]准备下行的数据是:"+str);
            // These bytes only size the first allocation; auto-expand lets the buffer grow if the
            // UTF-8 form is longer.
            byte[] dataArray = str.getBytes();
            IoBuffer ibf = IoBuffer.allocate(dataArray.length);
            ibf.setAutoExpand(true);
            Charset ch = Charset.forName("UTF-8");
            CharsetEncoder encoder = ch.newEncoder();
            ibf.putString(str, encoder);
            // Flipping sets the limit to the bytes written and the position to zero, so exactly
            // the encoded bytes go out.
            ibf.flip();
            lg("[App服务端-下行]"+ibf.toString());
            out.write(ibf);
        }
    }

    private void lg(String msg) {
        LogUtil.i(TAG, msg);
    }
}
