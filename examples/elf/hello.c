int counter = 3;
extern int other(int);

int add(int a, int b)
{
	return other(a) + b + counter;
}
