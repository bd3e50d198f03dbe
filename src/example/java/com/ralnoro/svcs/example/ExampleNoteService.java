package com.ralnoro.svcs.example;

/**
 * The example's service: notes that start with a greeting from the environment properties.
 */
public class ExampleNoteService implements NoteService
{
	private String greeting;

	public void setGreeting(String greeting)
	{
		this.greeting = greeting;
	}

	public Object open(String text)
	{
		// With no greeting set, the note starts with "null, ".
		return greeting + ", " + text;
	}

	public String read(Object note)
	{
		// The note may be a kept object put here in place of its handle.
		return note.toString();
	}

	public String close(Object noteId)
	{
		return "closed " + noteId;
	}
}
