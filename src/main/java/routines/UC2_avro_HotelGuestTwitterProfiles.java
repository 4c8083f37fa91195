/*
 * Reads an Avro data file from a fixed path and writes each record as one line of a text file at
 * another fixed path. main calls readAvroFile, which removes any earlier output and then streams
 * the records one at a time through getStrForRec. Each line holds every field value in schema
 * order, each preceded by a semicolon.
 */
package routines;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.avro.Schema;
import org.apache.avro.file.DataFileReader;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.DatumReader;

public class UC2_avro_HotelGuestTwitterProfiles {
	
	static int countfiles = 1;
	public static void main(String[] args) {
		System.out.println("Welcome to Avro converter!");
		String file = "C:/Users/Public/Documents/USECASE2/Talend_input/Hotel_guest_profiles.avro";
		try {
			readAvroFile(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	
	static void readAvroFile(String strFile) throws IOException {
		File file = new File(strFile);
		DatumReader<GenericRecord> reader = new GenericDatumReader<GenericRecord>();
		// The reader has no schema of its own, so records are decoded with the schema stored in
		// the file's header.
		DataFileReader<GenericRecord> dataFileReader = new DataFileReader<GenericRecord>(file, reader);
		try {
		dataFileReader.getSchema();
		
		File res_file = new File("C:/Users/Public/Documents/USECASE2/Talend_output/Hotel_guest_profiles.csv");
		// Removing an earlier output file means each run writes its results from scratch.
		if(res_file.exists())
			res_file.delete();
		if (!res_file.exists())
			res_file.createNewFile();
		FileWriter fw = new FileWriter(res_file.getAbsoluteFile());
		BufferedWriter bw = new BufferedWriter(fw);
		try {
		while (dataFileReader.hasNext()) {
			// The cast assumes every top-level datum is a record.
			GenericData.Record r = (GenericData.Record) dataFileReader.next();
			String rec = getStrForRec(r);
			bw.flush();
			bw.write(rec+"\n");
			bw.flush();
		}
		} finally {
		bw.close();
		}
		} finally {
			dataFileReader.close();
		}
		
	}
	
	

	/**
	 * Puts ';' before each value, so the line starts with ';'. Values 7 and "x" give ";7;x", and a
	 * null field appears as "null".
	 */
	private static String getStrForRec(GenericData.Record r) {
		String rt = "";
		for (int i = 0; i < r.getSchema().getFields().size(); i++) {
			rt += ";" + r.get(i);
		}
		return rt;
	}

	/**
	 * Builds the matching header text, one ';' + record name + '.' + field name per field. Record
	 * G with fields a and b gives ";G.a;G.b".
	 */
	private static String getStrForSchema(GenericData.Record r) {
		String rt = "";
		Schema s = r.getSchema();
		for (int i = 0; i < s.getFields().size(); i++) {
			rt += ";" + s.getName() + "." + s.getFields().get(i).name();
		}
		return rt;
	}

}
