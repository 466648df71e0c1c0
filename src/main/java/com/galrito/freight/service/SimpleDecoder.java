/*
 * Decodes the server's UTF-8 byte stream into AppCommandVO objects, one per frame of "YXKJ", a
 * four-digit length, the body and "ED". Reads can split frames and even characters, so two session
 * attributes carry the leftovers: CURRENT_BYTES holds bytes of a cut character and CURRENT_DECODER
 * holds text of an unfinished frame. Each decode call prepends both, emits every complete frame
 * and stores what remains.
 */
package com.galrito.freight.service;

import com.norviria.wlyxh100.util.LogUtil;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.Arrays;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.AttributeKey;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderAdapter;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class SimpleDecoder extends ProtocolDecoderAdapter{


    private static final String TAG = "SimpleDecoder";
    /**
     * Text of a frame that has not fully arrived, kept between decode calls.
     */
    protected final AttributeKey CURRENT_DECODER = new AttributeKey(getClass(), "decoder");
    /**
     * The bytes of a UTF-8 character cut by the end of a read, put before the next read's bytes.
     */
    protected final AttributeKey CURRENT_BYTES = new AttributeKey(getClass(), "bytes");
    private final Charset charset;
    public SimpleDecoder() {

        charset = Charset.forName("UTF-8");
    }
    public void decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
        lg("-------------------------------------------解析开始---------------------------------------------");
        lg(in.toString());
        // An empty read changes no stored state.
        int size = in.remaining();
        if (size > 0) {
            lg("新来的数据长度：" + size);
            StringBuffer sb = new StringBuffer();
            String surplusData = (String) session.getAttribute(CURRENT_DECODER);
            // Defaults to an empty array on the first read of a session.
            byte[] part = (byte[]) session.getAttribute(CURRENT_BYTES, new byte[0]);
            // The held bytes come first, then the new ones, in one array of the combined size.
            ByteBuffer dataArray = ByteBuffer.allocate(part.length + size).put(part);
            in.get(dataArray.array(), part.length, size);
            dataArray.rewind();
            // Every UTF-8 sequence of n bytes yields at most n chars, so a buffer as large as the
            // byte count always fits.
            CharBuffer chars = CharBuffer.allocate(part.length + size);
            // endOfInput false makes the decoder stop before a trailing incomplete sequence
            // instead of replacing it. Malformed bytes become U+FFFD.
            charset.newDecoder().onMalformedInput(CodingErrorAction.REPLACE).decode(dataArray, chars, false);
            // Whatever the decoder left unread is stored: a read ending with two bytes of a
            // three-byte character keeps those two for the next call.
            session.setAttribute(CURRENT_BYTES, Arrays.copyOfRange(dataArray.array(), dataArray.position(), dataArray.limit()));
            String msg = chars.flip().toString();
            lg("新来的数据内容："+msg);
            if(surplusData!=null&&surplusData.length()>0){
                lg("历史存留的数据是："+surplusData);
                sb.append(surplusData);
                sb.append(msg);
                // 存留数据已并入本次数据，避免下次重复拼接
                session.removeAttribute(CURRENT_DECODER);
            }else{
                sb.append(msg);
            }
            if(sb.length()>0){
                // Text that does not begin with "YXKJ" ends the loop and is not kept for the next
                // call, unless it may be the start of "YXKJ".
                while (sb.indexOf("YXKJ") == 0) { //整理数据是否是以YXKJ开头的
                    // "ED" is looked for after the body that the length field gives, so an "ED" in
                    // the content does not cut the frame.
                    int endIndex = sb.length() < 8 ? -1 : sb.indexOf("ED", 8 + Integer.parseInt(sb.substring(4, 8)));
                    // -1 covers both fewer than eight characters and no "ED" yet; the whole text
                    // is stored, replacing what was removed above.
                    if (endIndex <= 0) {
                        session.setAttribute(CURRENT_DECODER, sb.toString());
                        return;
                    }
                    // For "YXKJ00010ED", length 1 starts the search at index 9, finds "ED" there
                    // and takes all 11 characters.
                    String frame = sb.substring(0, endIndex + 2);//一个完整的消息
                    sb.delete(0, endIndex + 2);
                    lg("一条完整的数据是：" + frame);
                    // The frame is peeled in order: prefix, length field, body of that many
                    // characters, and then the "ED" that remains.
                    frame = frame.substring(4);//去除开头的YXKJ
                    int length = Integer.parseInt(frame.substring(0, 4));
                    frame = frame.substring(4);
                    String body = frame.substring(0, length);
                    frame = frame.substring(length);
                    lg("消息体内容是：" + body);
                    lg("消息体长度是：" + length);
                    AppCommandVO vo = getAppCommand(body, length);
                    frame.substring(2);
                    // A frame whose body can't be split is dropped and decoding moves on.
                    if ( vo != null){
                        out.write(vo);
                    }
                }
                // True for an empty string or a start of "YXKJ" such as "YXK"; that text is kept
                // so the next read can finish the prefix.
                if ("YXKJ".startsWith(sb.toString())) {
                    session.setAttribute(CURRENT_DECODER, sb.toString());
                }
            }
        }
    }
    /**
     * 解析命令体
     *
     */
    public AppCommandVO getAppCommand(String body, int mlength) {
        // The first character is the protocol number and the next mlength-1 characters are the
        // content, so body "0" with length 1 gives protocol "0" and empty content. Any failure
        // returns null.
        AppCommandVO vo = null;
        try {
            String protocolNumber = body.substring(0,1);
            body = body.substring(1);
            String content = body.substring(0,mlength-1);
            body = body.substring(mlength-1);
            vo = new AppCommandVO();
            vo.setContent(content);
            vo.setProtocolNumber(protocolNumber);
        } catch (Exception e) {
            vo = null;
            e.printStackTrace();
        }
        return vo;
    }
    private void lg(String msg) {
        LogUtil.i(TAG, "[App服务端-上行]"+msg);
    }
}
