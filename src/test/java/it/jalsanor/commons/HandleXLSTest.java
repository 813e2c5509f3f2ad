/*
 * Writes a list of beans to an .xls file with HandleXLS, then reads it back with jxl to check one
 * header row of property names and one row per bean.
 */
package it.jalsanor.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jxl.Sheet;
import jxl.Workbook;

public class HandleXLSTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The two getters, plus getClass, are the properties HandleXLS sees.
	 */
	public static class Persona {
		private final String nome;
		private final Integer eta;

		public Persona(String nome, Integer eta) {
			this.nome = nome;
			this.eta = eta;
		}

		public String getNome() {
			return nome;
		}

		public Integer getEta() {
			return eta;
		}
	}

	@Test
	public void beansBecomeRowsUnderTheirPropertyNames() throws Exception {
		File xls = new File(tmp.getRoot(), "persone.xls");
		// beanList2XLS answers true on success, and the null age becomes an empty cell.
		assertTrue(HandleXLS.beanList2XLS(xls.getPath(), new ArrayList<>(List.of(new Persona("Anna", 30), new Persona("Luca", null)))));
		Sheet sheet = Workbook.getWorkbook(xls).getSheet(0);
		// properties in name order: class (skipped, its column stays empty), eta, nome
		String[][] expected = { { "", "eta", "nome" }, { "", "30", "Anna" }, { "", "", "Luca" } };
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				assertEquals(expected[row][col], sheet.getCell(col, row).getContents());
			}
		}
		// Exactly three rows are expected: the header and the two beans.
		assertEquals(3, sheet.getRows());
	}
}
