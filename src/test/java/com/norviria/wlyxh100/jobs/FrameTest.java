package com.norviria.wlyxh100.jobs;

import static org.junit.Assert.assertEquals;

import com.galrito.freight.service.AppCommandVO;
import com.galrito.freight.service.AppProtocol;
import com.galrito.freight.service.SimpleDecoder;
import com.galrito.freight.service.SimpleEncoder;
import com.norviria.wlyxh100.AppTestBase;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The push socket's frames: "YXKJ", four-digit length (protocol character + content), protocol, content, "ED". */
public class FrameTest extends AppTestBase {

	final ProtocolCodecSession session = new ProtocolCodecSession();
	final SimpleDecoder decoder = new SimpleDecoder();

	List<String> read(String... reads) throws Exception {
		for (String r : reads) decoder.decode(session, IoBuffer.wrap(r.getBytes(StandardCharsets.UTF_8)), session.getDecoderOutput());
		List<String> frames = new ArrayList<>();
		for (Object o : session.getDecoderOutputQueue()) frames.add(((AppCommandVO) o).getProtocolNumber() + ":" + ((AppCommandVO) o).getContent());
		session.getDecoderOutputQueue().clear();
		return frames;
	}

	/** The app's heartbeat and authentication frames, a Chinese frame through the encoder and back, "ED" in a content. */
	@Test
	public void appFrames() throws Exception {
		assertEquals("YXKJ00010ED", AppProtocol.getHeard());
		assertEquals("YXKJ00071123&abED", AppProtocol.getAuth("123", "ab"));
		new SimpleEncoder().encode(session, "YXKJ00053武汉市一ED", session.getEncoderOutput());
		IoBuffer b = (IoBuffer) session.getEncoderOutputQueue().poll();
		byte[] bytes = new byte[b.remaining()];
		b.get(bytes);
		assertEquals("[3:武汉市一]", read(new String(bytes, StandardCharsets.UTF_8)).toString());
		assertEquals("[0:]", read(AppProtocol.getHeard()).toString());
		assertEquals("[3:{\"a\":\"RED\"}]", read("YXKJ00123{\"a\":\"RED\"}ED").toString());
	}

	/** A frame cut across reads (in "YXKJ", in a character) is completed by the later reads; frames joined in one read all come out, in order. */
	@Test
	public void splitAndJoinedReads() throws Exception {
		assertEquals("[]", read("YXKJ0008", "3{\"a\"").toString());
		assertEquals("[3:{\"a\":1}, 0:]", read(":1}EDYXKJ00010EDYXKJ0013").toString());
		assertEquals("[4:{\"imei\":\"1\"}]", read("4{\"imei\":\"1\"}ED").toString());
		assertEquals("[]", read("YXKJ00010E").toString());
		assertEquals("[0:]", read("D").toString());
		assertEquals("[0:, 0:]", read("YXKJ00010EDYX", "KJ00010ED").toString());
		byte[] b = "YXKJ00023武ED".getBytes(StandardCharsets.UTF_8);
		decoder.decode(session, IoBuffer.wrap(b, 0, 10), session.getDecoderOutput());
		decoder.decode(session, IoBuffer.wrap(b, 10, b.length - 10), session.getDecoderOutput());
		assertEquals("[3:武]", read().toString());
	}
}
