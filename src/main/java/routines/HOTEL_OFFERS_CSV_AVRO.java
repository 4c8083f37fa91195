/*
 * Converts a pipe-separated CSV file into an Avro data file, using a schema read from the path
 * given as the first argument. main copies its three path arguments into the static fields. It
 * then calls init, which parses the schema into finalSchema, and then readFromCSV, which needs
 * that schema and writes one record per data row. The first six columns of each row go to six
 * named fields.
 */
package routines;

import au.com.bytecode.opencsv.CSVReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.apache.avro.Schema;
import org.apache.avro.file.DataFileWriter;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.DatumWriter;

public class HOTEL_OFFERS_CSV_AVRO{
	/**
	 * Static, so every instance shares these paths; main sets all three from its arguments before
	 * any file is opened.
	 */
	public static String PRODUCT_AVRO_SCHEMA ="";
	public static String INPUT_FILE ="";
	public static String OUTPUT_FILE ="";
	
	private  Schema    finalSchema;
	/**
	 * Replaced for every row in readFromCSV, so after the loop it holds only the last row written.
	 */
	private  GenericData.Record    record;
	
	public void init() throws Exception {		
			prepareSchema();
	}
	
	private void prepareSchema() throws IOException {
		System.out.println("prepareSchemaMethod");
		String inputSchema = readFile(PRODUCT_AVRO_SCHEMA);
		finalSchema = new Schema.Parser().parse(inputSchema);
	}
	
	/**
	 * Returns the whole file with "\n" after every line, including the last: lines "a" and "b"
	 * give "a\nb\n". The reader is closed even when reading fails.
	 */
	private String readFile(String fileName) throws IOException {
		BufferedReader br = new BufferedReader(new FileReader(fileName));
		try {
			StringBuilder sb = new StringBuilder();
			String line = br.readLine();

			while (line != null) {
				sb.append(line);
				sb.append("\n");
				
				line = br.readLine();
				
			}
			return sb.toString();
		} finally {
			br.close();
		}
	}
	
public  void readFromCSV() throws Exception {
		
			// pipe-separated input, header line skipped
			CSVReader csvReader = new CSVReader(new FileReader(INPUT_FILE),'|','"',1);
			// finalSchema comes from init, so init must run before this method.
			DatumWriter<GenericRecord> datumWriter = new GenericDatumWriter<GenericRecord>(finalSchema);
			DataFileWriter<GenericRecord> dataFileWriter = new DataFileWriter<GenericRecord>(datumWriter);
			try {
			dataFileWriter.create(finalSchema, new File(OUTPUT_FILE));
			String[] rows = null;
			// readNext returns null at end of input. A row with fewer than six columns throws
			// ArrayIndexOutOfBoundsException before it is appended, and extra columns are ignored.
			while ((rows = csvReader.readNext())!= null) {
				record = new GenericData.Record(finalSchema);
				record.put("ID",rows[0]);
				record.put("Offer_Type",rows[1]);
				record.put("Offerdescription",rows[2]);
				record.put("OfferCategory",rows[3]);
				record.put("SubCategory",rows[4]);
				record.put("Hotel_id",rows[5]);
				
	            dataFileWriter.append(record);
			}
			} finally {
			dataFileWriter.close();
			csvReader.close();
			}
	}
	 
  
   public static void main(String[] args) {
	   try {
		   // Fewer than three arguments throw ArrayIndexOutOfBoundsException, which the catch
		   // below prints.
		   PRODUCT_AVRO_SCHEMA =  args[0];
		   INPUT_FILE = args[1];
		   OUTPUT_FILE = args[2];
			
			
			
			
			
			HOTEL_OFFERS_CSV_AVRO serializer = new HOTEL_OFFERS_CSV_AVRO();
	        serializer.init();
			serializer.readFromCSV();

		} catch (Exception e) {	
			e.printStackTrace();
		}
	  
  }
}
