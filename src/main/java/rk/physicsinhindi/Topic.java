/*
 * Plain mutable holder for a topic's numeric id, name and description, with no checks in its
 * getters or setters.
 */
package rk.physicsinhindi;

public class Topic
{
	int id;
	String name;
	String description;
	
	public int getId()
	{
		return id;
	}
	public void setId(int id)
	{
		this.id=id;
	}
	public void setName(String name)
	{
		this.name=name;
	}
	public String getName()
	{
		return name;
	}
	public void setDescription(String description)
	{
		this.description=description;
	}
	public String getDescription()
	{
		return description;
	}
}
