package v5

class x_2
