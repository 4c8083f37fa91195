/*
 * Converts a pipe-separated CSV file into Avro records whose fields are named after profile and
 * tweet attributes, with all three paths fixed in instance fields. main times the run. init parses
 * the schema file into finalSchema, and then readFromCSV maps the first nineteen columns of each
 * data row to named fields and appends one record per row. Most steps also print progress to
 * standard output, including the full schema and the first two values of each row.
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

public class patience {
	/**
	 * These paths are set per instance and nothing in main overrides them, so other inputs need
	 * these values changed.
	 */
	private  String PRODUCT_AVRO_SCHEMA = "C:\\Users\\Administrator\\Desktop\\new instance\\csv_twitter_schema.avsc";
	private  String INPUT_FILE = "C:\\Users\\Administrator\\Desktop\\new instance\\mysqldb_data.csv";
	private  String OUTPUT_FILE = "C:\\Users\\Administrator\\Desktop\\new instance\\mysqldb_data100.avro";

	
	/**
	 * Set by init and read by readFromCSV, which must therefore run second.
	 */
	private  Schema    finalSchema;
	private  GenericData.Record    record;
	
	
  
   public static void main(String[] args) {
		try {
			// Taken before init, so the reported time covers both schema parsing and conversion.
			long start = System.currentTimeMillis();
			
			
			
			patience serializer = new patience();
	        serializer.init();
			System.out.println("Processing .....");
			serializer.readFromCSV();
			// patience has no toString here, so this prints Object's default class-name-and-hash
			// text.
			System.out.println("serializer: "+serializer);
			long end = System.currentTimeMillis();
			System.out.println("Done Processing in "+ (end - start) + " ms");

		} catch (Exception e) {	
			// getMessage can be null, in which case this prints "null".
			System.out.println("Exception in main is "+e.getMessage());
			e.printStackTrace();
		}
	  
  }
   /**
    * The "prepareSchema" line prints only if schema parsing succeeded, because prepareSchema
    * rethrows on failure.
    */
   public void init() throws Exception {		
		System.out.println("init");
		prepareSchema();
		System.out.println("prepareSchema");
     }
	
	/**
	 * If reading or parsing fails, the error goes to stderr and is passed on, so init fails.
	 */
	private void prepareSchema() throws IOException {
		System.out.println("prepareSchemaMethod");
		try {
			String inputSchema = readFile(PRODUCT_AVRO_SCHEMA);
			System.out.println("inputSchema"+inputSchema);
			finalSchema = new Schema.Parser().parse(inputSchema);
			System.out.println(finalSchema.toString(true));
		} catch (Exception exception) {
			System.err.println("Exception thrown in prepareSchema "+exception);
			throw exception;
		}
	}
	
	/**
	 * Same result as HOTEL_OFFERS_CSV_AVRO.readFile: the file joined with "\n" after every line.
	 * The progress output ends with "line: null" once the file is exhausted.
	 */
	private String readFile(String fileName) throws IOException {
		BufferedReader br = new BufferedReader(new FileReader(fileName));
		try {
			StringBuilder sb = new StringBuilder();
			String line = br.readLine();

			while (line != null) {
				sb.append(line);
				sb.append("\n");
				System.out.println("************************************************");
                System.out.println("sb: "+sb);
                System.out.println("************************************************");
				line = br.readLine();
				System.out.println("line: "+line);
                System.out.println("************************************************");
			}
			return sb.toString();
		} finally {
			br.close();
		}
	}
	
	public  void readFromCSV() throws Exception {
		
			// pipe-separated input, header line skipped
			CSVReader csvReader = new CSVReader(new FileReader(INPUT_FILE),'|','"',1);
			// The writer is bound to finalSchema, which is set only once init has run.
			DatumWriter<GenericRecord> datumWriter = new GenericDatumWriter<GenericRecord>(finalSchema);
			DataFileWriter<GenericRecord> dataFileWriter = new DataFileWriter<GenericRecord>(datumWriter);
			try {
			dataFileWriter.create(finalSchema, new File(OUTPUT_FILE));
			
			String[] rows = null;
			// Each row must have at least 19 columns, indexes 0 to 18. A shorter row throws
			// ArrayIndexOutOfBoundsException before it is appended, leaving the records already
			// written, and extra columns are ignored.
			while ((rows = csvReader.readNext())!= null) {
				record = new GenericData.Record(finalSchema);
				
				// Every value goes in as a String, so each named field must accept a string in the
				// schema. A name absent from the schema makes put throw an AvroRuntimeException.
				record.put("Screen_Name",rows[0]);
				// Two lines are printed for every row, so output grows with the input size.
				System.out.println("Screen_Name tester$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$: "+rows[0]);
				record.put("User_Name",rows[1]);
				System.out.println("User_Name: "+rows[1]);
				
				record.put("Tweet_Handler",rows[2]);
				record.put("Profile_location",rows[3]);
				record.put("Latitude",rows[4]);
				record.put("Longitude",rows[5]);
				record.put("ProfileImageURL",rows[6]);
				record.put("ProfileImageURLHttps",rows[7]);
				record.put("ListedCount",rows[8]);
				record.put("FollowersCount",rows[9]);
				
				record.put("ProfileBackgroundImageUrlHttps",rows[10]);
				record.put("Description",rows[11]);
				record.put("ProfileBackgroundImageURL",rows[12]);
				record.put("TimeZone",rows[13]);
				record.put("URl",rows[14]);
				record.put("FriendsCount",rows[15]);
				record.put("StatusesCount",rows[16]);
				record.put("Content",rows[17]);
				record.put("Tweet_timestamp",rows[18]);

				
				
	            dataFileWriter.append(record);
			}
			} finally {
			// Closing the writer flushes the last buffered block to OUTPUT_FILE.
			dataFileWriter.close();
			csvReader.close();
			}
	}
}
