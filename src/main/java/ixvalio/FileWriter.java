package ixvalio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import javax.vecmath.Point3f;

public class FileWriter{
	/**
	 * Writes the layout FileReader parses: the counts, one vertex per line, then each face as "3"
	 * and its three indices. ".ply2" is appended when absent. Errors are printed, not thrown, and
	 * the answer is false; true means every line was written.
	 */
	public boolean write(String filename, Point3f vertex[], int face[][]){
		if (!(filename.endsWith(".ply2"))){
			filename += ".ply2";
		}
		PrintStream ps = null;
		try{
			int i=0;
			File file = new File(filename);
			FileOutputStream fos = new FileOutputStream(file);
			ps = new PrintStream(fos);
			ps.println(vertex.length);
			ps.println(face.length);
			for (i = 0 ; i < vertex.length ; i++){
				ps.print(vertex[i].x + " ");
				ps.print(vertex[i].y + " ");
				ps.println(vertex[i].z);
			}
			for (i = 0 ; i < face.length ; i++){
				ps.print("3 ");
				ps.print(face[i][0] + " ");
				ps.print(face[i][1] + " ");
				ps.println(face[i][2] + " ");
			}
			// PrintStream keeps write errors, such as a full disk, to itself until asked.
			if (ps.checkError()){
				throw new IOException("could not write " + filename);
			}
			fos.close();
			return true;
		}
		catch (Exception e){
			e.printStackTrace();
		}
		finally{
			if (ps != null){
				ps.close();
			}
		}
		return false;
	}
}
