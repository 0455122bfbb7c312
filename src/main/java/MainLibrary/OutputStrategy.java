/*
 * Appends semicolon-separated rows to one CSV file. initialize binds the manager and rewrites the
 * file with just the header; each export then adds one row per map entry, stamped with the
 * manager's current time, so a manager must be set before export.
 */
package MainLibrary;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Map;

/**
 * Writes exported values to a CSV file as "time;key;value" lines.
 */
public class OutputStrategy {
	private final String fileName;
	private Manager manager;

	public OutputStrategy(String fileName) {
		this.fileName = fileName;
	}

	public void setManager(Manager m) {
		this.manager = m;
	}

	public void initialize(Manager m) {
		setManager(m);
		write("time;key;value\n", StandardOpenOption.TRUNCATE_EXISTING);
	}

	public void export(Map<Object, Object> values) {
		StringBuilder lines = new StringBuilder();
		for (Map.Entry<Object, Object> e : values.entrySet()) {
			lines.append(manager.getCurrentTime()).append(';').append(e.getKey()).append(';')
					.append(e.getValue()).append('\n');
		}
		write(lines.toString(), StandardOpenOption.APPEND);
	}

	private void write(String text, StandardOpenOption mode) {
		try {
			// CREATE is passed with either mode, so a missing file is made both by the header
			// write and by an append.
			Files.writeString(Path.of(fileName), text, StandardOpenOption.CREATE, mode);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
