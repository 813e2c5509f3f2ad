/*
 * Writes a list of JavaBeans to a new Excel workbook file at the given path with the jxl library,
 * using one sheet. The sheet has a header row of property names, then one row per bean. Properties
 * come from introspecting the class of the first element, and each value is written as its
 * toString text. Returns true once the workbook is written and closed; any failure propagates as
 * an exception instead.
 */
package it.jalsanor.commons;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import jxl.Workbook;
import jxl.format.Colour;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class HandleXLS {

	public static boolean beanList2XLS(String nome, ArrayList listaBean)
			throws IOException, WriteException, RowsExceededException,
			InvocationTargetException,
			IllegalAccessException, IntrospectionException {

		boolean writtenOK = false;

		WritableWorkbook workbook = Workbook.createWorkbook(new File(nome));
		WritableSheet sheet = workbook.createSheet("Sheet", 0);

		// Create a cell format for Times 12 point font
		WritableFont times12font = new WritableFont(WritableFont.TIMES, 12,
				WritableFont.BOLD, true);
		times12font.setColour(Colour.RED);
		WritableCellFormat times12format = new WritableCellFormat(times12font);

		// Introspects the Bean, retrieving property descriptors
		BeanInfo info = Introspector.getBeanInfo(listaBean.get(0).getClass());
		PropertyDescriptor[] props = info.getPropertyDescriptors();

		// Intestazione colonne
		for (int u = 0; u < props.length; u++) {
			Class propertyType = props[u].getPropertyType();
			// Skips properties typed Class, such as the one from getClass. The column index stays
			// u, so a skipped property leaves an empty column.
			if (!Class.class.equals(propertyType)) {
				String value = props[u].getName();
				Label label = new Label(u, 0, value, times12format);
				sheet.addCell(label);
			}
		}

		for (int i = 0; i < listaBean.size(); i++) {

			for (int u = 0; u < props.length; u++) {
				Class propertyType = props[u].getPropertyType();
				if (!Class.class.equals(propertyType)) {

					System.out.println(props[u].getName());
					Method getMethod = props[u].getReadMethod();

					// The label starts empty, so a null property value still yields a blank cell.
					Label label = new Label(u, i + 1, "");
					if (getMethod.invoke(listaBean.get(i), null) != null) {
						String value = getMethod.invoke(listaBean.get(i), null)
								.toString();
						System.out.println("Valore: " + value);
						label.setString(value);
					}
					sheet.addCell(label);

				}
			}

		}

		workbook.write();
		workbook.close();

		writtenOK = true;
		return writtenOK;
	}
}
