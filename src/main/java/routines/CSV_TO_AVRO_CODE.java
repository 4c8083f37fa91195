/*
 * Converts one fixed pipe-delimited file of profile and message columns into an Avro data file,
 * using a schema read from a fixed .avsc path. init parses that schema into finalSchema.
 * readFromCSV then maps the first 19 columns of each row, after the header, onto named fields and
 * appends them. main runs the two steps in that order, since readFromCSV needs finalSchema to be
 * set.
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

public class CSV_TO_AVRO_CODE {
	
	/**
	 * The schema, input and output paths are fixed per instance; there is no setter, so changing
	 * files means editing these values.
	 */
	private String PRODUCT_AVRO_SCHEMA= "C:\\Users\\Administrator\\Desktop\\USE_CASE_5_FILES\\tweets_by_location2.avsc";
	  private String INPUT_FILE ="C:\\Users\\Administrator\\Desktop\\USE_CASE_5_FILES\\tweets_by_location2.csv";
	  private String OUTPUT_FILE = "C:\\Users\\Administrator\\Desktop\\USE_CASE_5_FILES\\tweets_by_location2.avro";
	    private Schema finalSchema; 
	   
	    private GenericData.Record record;

	    public void init() throws Exception {
	    	System.out.println("init");
	        prepareSchema();
	       System.out.println("prepareSchema");
	    }

	   
	    /**
	     * Errors are printed and passed on, so init fails and readFromCSV does not run without a
	     * schema.
	     */
	    private void prepareSchema() throws IOException {
	    	System.out.println("prepareSchemaMethod");
	    		try {
	    			String inputSchema = readFile(PRODUCT_AVRO_SCHEMA);

	    			System.out.println("inputSchema"+inputSchema);
	    		finalSchema = new Schema.Parser().parse(inputSchema);
	    		System.out.println(finalSchema.toString(true));
	            } catch (Exception e) {
	            	
	                System.err.println("Exception thrown in prepareSchema " + e);
	                throw e;
	            }
	    }
	   

	    /**
	     * Joins all lines with a "\n" after each, giving the full schema JSON for Schema.Parser.
	     */
	    private String readFile (String fileName)throws IOException {
	    BufferedReader br = new BufferedReader( new FileReader(fileName));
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
	
  public void readFromCSV() throws Exception  {
	  // The fourth argument, 1, skips the header line. Fields are split on '|', and '"' quotes a
	  // field that may contain a pipe.
	  CSVReader csvReader = new CSVReader(new FileReader(INPUT_FILE),'|','"',1);
    	
	    DatumWriter<GenericRecord> datumWriter = new GenericDatumWriter<GenericRecord>(finalSchema);
	    DataFileWriter<GenericRecord> dataFileWriter = new DataFileWriter<GenericRecord>(datumWriter);
	    try {
	    dataFileWriter.create(finalSchema, new File(OUTPUT_FILE));
	   
	  String [] rows = null;
    
		while((rows = csvReader.readNext())!= null){
		
	
    	
    	  // Columns are taken strictly by position, so the input's column order must match this
    	  // mapping. A row shorter than 19 columns throws and stops the run, leaving earlier
    	  // records in the file once the writer is closed.
    	  record=new GenericData.Record(finalSchema);
        record.put("Screen_Name", rows[0]);
        System.out.println("*********************" );
        System.out.println("Screen_name:  *****************************&&&&&&&&&&&" +rows[0]);
        System.out.println("*********************" );
        record.put("User_Name", rows[1]);
        record.put("Tweet_Handler", rows[2]);
        record.put("Profile_location", rows[3]);
        record.put("Latitude", rows[4]);
        record.put("Longitude", rows[5]);
        record.put("ProfileImageURL", rows[6]);
        record.put("ProfileImageURLHttps", rows[7]);
        record.put("ListedCount", rows[8]);
        record.put("FollowersCount", rows[9]);
        record.put("ProfileBackgroundImageUrlHttps", rows[10]);
        record.put("Description", rows[11]);
        record.put("ProfileBackgroundImageURL", rows[12]);
        record.put("TimeZone", rows[13]);
        record.put("URl", rows[14]);
        record.put("FriendsCount", rows[15]);
        record.put("StatusesCount", rows[16]);
        record.put("Content", rows[17]);
        record.put("Tweet_timestamp", rows[18]);
      
        dataFileWriter.append(record);
      
  }
	    } finally {
		// The writer is closed first so its buffered blocks are flushed, then the CSV reader is
		// closed.
		dataFileWriter.close();
		csvReader.close();
	    }
    
  }

    /**
     * Any failure, from schema parsing to a short row, is caught here and printed with its stack
     * trace rather than ending the program with an error.
     */
    public static void main(String[] args) {
    	
        try {
    		///// TO GET THE TIME
    		    long start = System.currentTimeMillis();
            CSV_TO_AVRO_CODE serializer = new CSV_TO_AVRO_CODE();
            serializer.init();
            System.out.println("Processing .....");
            serializer.readFromCSV();
            System.out.println("serializer: "+serializer);
            long end = System.currentTimeMillis();
            System.out.println("Done Processing in " + (end - start) + " ms");
        }catch (Exception e) {
        	System.out.println("Exception in main is "+e.getMessage());
        	e.printStackTrace();
        	
        }
	}

	
}
