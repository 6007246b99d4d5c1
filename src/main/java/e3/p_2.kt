package e3

class p_2
