package com.pelmerio.reader;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import es.fenrerix.app.FenrerixTestRunner;
import es.fenrerix.app.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;

/** A stored authorisation code that the server no longer knows: nothing listed, actions refused. */
@RunWith(FenrerixTestRunner.class)
public class JSONReaderCuentasTest {

	@Test
	public void unknownCode() throws Exception {
		TestSupport.server();
		JSONReader reader = new JSONReader();
		assertTrue(reader.getVerDespois("codigo-descoñecido", false).isEmpty());
		assertFalse(reader.verDespuesAdd("codigo-descoñecido", 5002));
	}
}
